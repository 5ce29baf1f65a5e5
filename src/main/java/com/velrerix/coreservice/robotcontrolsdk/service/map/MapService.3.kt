package com.velrerix.coreservice.robotcontrolsdk.service.map

import android.text.TextUtils
import com.ubtech.carbot.devconfigsdk.configs.LogConfig
import com.velrerix.coreservice.robotcontrol.message.MultiNavStateNotify
import com.velrerix.coreservice.robotcontrol.message.map.MapNameList
import com.velrerix.coreservice.robotcontrol.message.map.MapProgress
import com.velrerix.coreservice.robotcontrol.message.map.MapSetMsg
import com.velrerix.coreservice.robotcontrol.message.map.NavVersionMsg
import com.velrerix.coreservice.robotcontrol.message.map.PathPoint
import com.velrerix.coreservice.robotcontrol.message.map.PushMode
import com.velrerix.coreservice.robotcontrol.message.map.WithMd5Response
import com.velrerix.coreservice.robotcontrol.message.map.response.ResponseGetMapMd5
import com.velrerix.coreservice.robotcontrolsdk.async.AsyncTask
import com.velrerix.coreservice.robotcontrolsdk.async.ProgressiveAsyncTask
import com.velrerix.coreservice.robotcontrolsdk.decoder.JsonDecoder
import com.velrerix.coreservice.robotcontrolsdk.interfaces.BaseRobotControl
import com.velrerix.coreservice.robotcontrolsdk.interfaces.IMapService
import com.velrerix.delivery.common.exception.CodeException
import com.velrerix.delivery.common.utils.LogUtils

import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

class MapService : BaseRobotControl(), IMapService {

	/**
	 * Cleared when a navigation ends, fails or is auto-cancelled, and when a multi-navigation
	 * schedule fails.
	 */
	private var navigating = AtomicBoolean(false)

	@Volatile
	private var isLocated = AtomicBoolean(false)

	private val mapResponseParser = MapResponseParser(this)

	/**
	 * Routes one incoming reply by title. task may be null, and sessionId is the key into tasks.
	 * Most branches settle the task and remove the key; progress-style branches keep it until an
	 * end code arrives.
	 */
	override fun onReceiveSuccessMsg(
		statusCode: Int,
		title: String,
		responseCode: Int,
		sessionId: String?,
		errMsg: String?,
		msg: Any?,
		task: AsyncTask<*, *>?
	) {
		if (LogConfig.enableTcpAll()) {
			LogUtils.d("MapService onReceiveSuccessMsg title: $title, statusCode: $statusCode, responseCode: $responseCode, sessionId: $sessionId, ")
		}
		when (title) {
			"response_download_map" -> {
				mapLogicParser.parseNotifyUploadResultInfo(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_add_map" -> {
				mapLogicParser.parseSaveMap(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_get_zone" -> {
				mapLogicParser.parseGetZones(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"android_inner_multi_schedule_notify" -> {
				// Only a plan state of 0 ends the task and removes it. Avoiding and continue
				// updates keep it in tasks so later notifies with the same sessionId still reach
				// it.
				task?.let {
					// A task that is not a ProgressiveAsyncTask makes this cast throw out of the
					// handler.
					task as ProgressiveAsyncTask<*, *>
					if (MapUtils.isResponseSuccess(responseCode)) {
						LogUtils.d("tcp sdk recevei multi_nav_state_notify: navTaskSessionId: ${sessionId}, msg: $msg")
						(JsonDecoder.decode(msg, MultiNavStateNotify::class.java) as MultiNavStateNotify?)?.let {
							when {
								it.multiPlanState == 0 -> {
									LogUtils.d("tcp sdk recevei multi_nav_state_notify: navTaskSessionId: ${sessionId} PROGRESS_MULTI_NAV_SCHEDULE_FAIL")
									navigating.set(false)
									task.reject(CodeException(16103, "multi_nav_schedule_fail"))
									task.report(MapProgress("ended"))
									tasks.remove(sessionId)
								}
								// Checked before the continue case, so avoid=1 with waiting=0
								// counts as avoiding.
								it.multiAvoidState == 1 || it.multiWaitingState == 1 -> {
									LogUtils.d("tcp sdk recevei multi_nav_state_notify: navTaskSessionId: ${sessionId} PROGRESS_MULTI_NAV_AVOIDING")
									task.report(MapProgress("multi_nav_avoiding"))
									task.callAlways(16101, null, null)
								}
								// Reached only when neither flag is 1 and at least one is 0. If
								// both flags hold any other value, nothing is reported.
								it.multiAvoidState == 0 || it.multiWaitingState == 0 -> {
									LogUtils.d("tcp sdk recevei multi_nav_state_notify: navTaskSessionId: ${sessionId} PROGRESS_MULTI_NAV_CONTINUE")
									task.report(MapProgress("multi_nav_continue"))
									task.callAlways(16102, null, null)
								}
							}
						}
					}
				}
			}
			"response_list_point" -> {
				mapLogicParser.parseGetLogicPoints(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_stop_mapping" -> {
				task?.let {
					when (task.operatorType) {
						// For operator types 1 and 2 a successful reply leaves the task
						// registered, to be settled by a later message such as the
						// response_mapping sweep. Only a failure rejects and removes it here.
						1 -> {
							if (LogConfig.enableTcpAll() || LogConfig.enableTcpMap()) {
								LogUtils.d("MapService", "response_stop_mapping: 同步 responseCode: $responseCode")
							}
							if (MapUtils.isResponseSuccess(responseCode)) {
								// This return is non-local from the inline let, so it leaves
								// onReceiveSuccessMsg. Nothing runs after the when, so the effect
								// equals ending the branch.
								return
							}
							task.reject(CodeException(responseCode))
							tasks.remove(sessionId)
						}
						2 -> {
							if (MapUtils.isResponseSuccess(responseCode)) {
								return
							}

							task.reject(CodeException(responseCode))
							tasks.remove(sessionId)
						}
						// Type 3 is settled by this reply alone, resolving with
						// WithMd5Response(true) on success.
						3 -> {
							if (LogConfig.enableTcpAll() || LogConfig.enableTcpMap()) {
								LogUtils.d("MapService", "response_stop_mapping: 同步 responseCode: $responseCode")
							}
							if (MapUtils.isResponseSuccess(responseCode)) {
								task.resolve(WithMd5Response(true))
								tasks.remove(sessionId)
							}else {
								task.reject(CodeException(responseCode))
								tasks.remove(sessionId)
							}
						}
					}
				}
			}
			"response_dock_ctrl_cancel" -> {
				task?.let {
					// Success is tested as a literal 0 here rather than through
					// MapUtils.isResponseSuccess.
					if (responseCode == 0) {
						task.resolve(responseCode)
					} else {
						task.reject(CodeException(responseCode, errMsg))
					}
				}
				// The sessionId is removed even when no task was passed in.
				tasks.remove(sessionId)
			}
			"response_mapjson_import_info" -> {
				MapJsonItemParser.parseSetMapJsonItems(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_get_noise_map" -> {
				mapLogicParser.parseBooleanResult(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_get_qrcode" -> {
				mapResponseParser.parseGetQrCode(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_relocate_cancel" -> {
				LogUtils.d("response_relocate_cancel: $msg")
				task?.let {
					task.also {
						// On success the task stays registered; the response_relocate sweep
						// settles tasks whose originRequestTitle is request_relocate_cancel.
						if (MapUtils.isResponseSuccess(responseCode)) {
							return
						}
						it.reject(CodeException(responseCode, errMsg))
						tasks.remove(sessionId)
					}
				}
			}
			"response_modify_map" -> {
				mapLogicParser.parseChgMap(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_get_map" -> {
				// The body is decoded even for a failed reply. If decoding yields null, a
				// successful reply resolves with null.
				val result = JsonDecoder.decode(msg, MapSetMsg::class.java) as MapSetMsg?
				task?.let {
					if (MapUtils.isResponseSuccess(responseCode)) {
						task.resolve(result?.name)
					} else {
						task.reject(CodeException(responseCode))
					}
				}
				tasks.remove(sessionId)
			}
			"response_save_noise" -> {
				mapLogicParser.parseSetNoise(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_import_point" -> {
				mapLogicParser.parseSavePoints(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_import_virtual_path" -> {
				mapLogicParser.parseSetVirtualPath(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_import_virtual_wall" -> {
				mapLogicParser.parseSetVirtualWall(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_virtual_path_list" -> {
				mapLogicParser.parseGetVirtualPath(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_version" -> {
				val result = JsonDecoder.decode(msg, NavVersionMsg::class.java) as NavVersionMsg?
				task?.let {
					if (MapUtils.isResponseSuccess(responseCode)) {
						task.resolve(result?.version)
					} else {
						task.reject(CodeException(responseCode))
					}
				}
				tasks.remove(sessionId)
			}
			"response_marker_point" -> {
				mapResponseParser.parseMarker(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_delete_ftp" -> {
				mapLogicParser.parseDeleteFtpFile(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_delete_map" -> {
				mapResponseParser.parseDeleteMap(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_get_map_md5" -> {
				task?.let {
					if (MapUtils.isResponseSuccess(responseCode)) {
						val result = JsonDecoder.decode(msg, ResponseGetMapMd5::class.java) as ResponseGetMapMd5?
						task.resolve(result?.md5)
					} else {
						task.reject(CodeException(responseCode))
					}
				}
				tasks.remove(sessionId)
			}
			"response_get_maplist" -> {
				val result = JsonDecoder.decode(msg, MapNameList::class.java) as MapNameList?
				task?.let {
					if (MapUtils.isResponseSuccess(responseCode)) {
						task.resolve(result?.name)
					} else {
						task.reject(CodeException(responseCode))
					}
				}
				tasks.remove(sessionId)
			}
			"response_navigation" -> {
				task?.let {
					task as ProgressiveAsyncTask<*, *>
					// The MapUtils predicates are tested in this order, so a code matching more
					// than one takes the first branch. Done, fail and auto-cancel all clear
					// navigating, and done resolves before the final progress reports are sent.
					if (MapUtils.isNavigationDone(responseCode)) {
						navigating.set(false)
						task.resolve(null)
						task.report(MapProgress("location-changed", responseCode))
						task.report(MapProgress("ended", responseCode))
					}  else if (MapUtils.isNavigationFail(responseCode)) {
						navigating.set(false)
						task.reject(CodeException(responseCode, errMsg))
						task.report(MapProgress("ended", responseCode))
					} else if (MapUtils.isNavigationAutoCancel(responseCode)) {
						navigating.set(false)
						task.cancel()
						task.callAlways(responseCode, null, null)
					} else if (MapUtils.isNavigationProgress(responseCode)) {
						// Of the progress codes, 6007, 6009, 6028 and 6101 map to obstacle and
						// 6100 to obstacle-clear; any other progress code is reported as
						// location-changed.
						when (responseCode) {
							6007,
							6009,
							6028,
							6101 -> {
								task.report(MapProgress("obstacle", responseCode))
							}
							6100 -> {
								task.report(MapProgress("obstacle-clear", responseCode))
							}
							else -> {
								task.report(MapProgress("location-changed", responseCode))
							}
						}
						task.callAlways(responseCode, null, null)
					} else if (responseCode == 14011) {
						task.report(MapProgress("down_charge_ing", responseCode))
						task.callAlways(responseCode, null, null)
					} else if (responseCode == 14012) {
						task.report(MapProgress("down_charge_success", responseCode))
						task.callAlways(responseCode, null, null)
					} else {
						task.report(MapProgress("other", responseCode))
						task.callAlways(responseCode, null, null)
					}
				}
			}
			"response_relocate" -> {
				LogUtils.d("response_relocate is in task: $msg")
				// The session's own task is parsed first and dropped from tasks only when the
				// parser reports it finished; the sweep below then hands this same response to
				// every other pending task whose originRequestTitle is request_relocate or
				// request_relocate_cancel.
				val result = mapResponseParser.parseRelocateResult(this, responseCode, sessionId, errMsg, msg, task);
				if (result) {
					tasks.remove(sessionId)
				}
				// Other pending relocate tasks are settled by the same result
				val waitRemoveList = ArrayList<Any>();
				// Keys of tasks the parser settles are only collected during the sweep and removed
				// afterwards, while entries with a null value are dropped through the iterator at
				// once. Any throw inside the sweep ends it early, but keys already collected are
				// still removed by the next block.
				try {
					val iter = tasks.entries.iterator()
					while (iter.hasNext()) {
						var entry: Any?
						entry = iter.next()
						if (entry == null) {
							iter.remove()
							continue
						}
						val itemTask = (entry as java.util.Map.Entry<String?, AsyncTask<*, *>?>)?.value
						if (itemTask == null) {
							iter.remove()
							continue
						}
						if (waitRemoveList.contains((entry as java.util.Map.Entry<String?, AsyncTask<*, *>?>)?.key)) {
							continue
						}
						val requestTitle = itemTask?.originRequestTitle
						requestTitle?.let {
							when (requestTitle) {
								"request_relocate", "request_relocate_cancel" -> {
									val itemResult = mapResponseParser.parseRelocateResult(this, responseCode, (entry as java.util.Map.Entry<String?, AsyncTask<*, *>?>)?.key, errMsg, msg, itemTask!!);
									if (itemResult) {
										waitRemoveList.add((entry as java.util.Map.Entry<String?, AsyncTask<*, *>?>)?.key)
									}
								}
								else -> {

								}
							}
						}
					}
				} catch (e: Throwable) {
					e.printStackTrace()
				}
				try {
					if (waitRemoveList.isNotEmpty()) {
						for (waitItem in waitRemoveList) {
							// Null or empty keys are skipped, so a task stored under a null
							// sessionId is never removed here.
							if (!TextUtils.isEmpty(waitItem as String?)) {
								tasks.remove(waitItem)
							}
						}
					}
				} catch (e: Throwable) {
					e.printStackTrace()
				}
			}
			"response_mapping" -> {
				LogUtils.d("response_mapping is in task msg: $msg")
				var result = false
				// Same scheme as response_relocate, for tasks whose originRequestTitle is
				// request_mapping or request_stop_mapping. The result variable is overwritten
				// inside the sweep after its first value has already been used.
				result = mapResponseParser.parseBuildMapResult(this, responseCode, sessionId, errMsg, msg, task);
				if (result) {
					tasks.remove(sessionId)
				}
				// Other pending mapping tasks are settled by the same result
				val waitRemoveList = ArrayList<Any>();
				try {
					val iter = tasks.entries.iterator()
					while (iter.hasNext()) {
						var entry: Any?
						entry = iter.next()
						if (entry == null) {
							iter.remove()
							continue
						}
						val itemTask = (entry as java.util.Map.Entry<String?, AsyncTask<*, *>?>)?.value
						if (itemTask == null) {
							iter.remove()
							continue
						}
						if (waitRemoveList.contains((entry as java.util.Map.Entry<String?, AsyncTask<*, *>?>)?.key)) {
							continue
						}
						val requestTitle = itemTask?.originRequestTitle
						requestTitle?.let {
							when (it) {
								"request_mapping", "request_stop_mapping" -> {
									result = mapResponseParser.parseBuildMapResult(this, responseCode, (entry as java.util.Map.Entry<String?, AsyncTask<*, *>?>)?.key, errMsg, msg, itemTask!!);
									if (result) {
										waitRemoveList.add((entry as java.util.Map.Entry<String?, AsyncTask<*, *>?>)?.key)
									}
								}
								else -> {

								}
							}
						}
					}
				} catch (e: Throwable) {
					e.printStackTrace()
				}
				try {
					if (waitRemoveList.isNotEmpty()) {
						for (waitItem in waitRemoveList) {
							if (!TextUtils.isEmpty(waitItem as String?)) {
								tasks.remove(waitItem)
							}
						}
					}
				} catch (e: Throwable) {
					e.printStackTrace()
				}
			}
			"response_import_zone" -> {
				mapLogicParser.parseBooleanResult(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_import_qrcode" -> {
				mapResponseParser.parseImportQrcode(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_push_mode" -> {
				task?.let {
					if (MapUtils.isResponseSuccess(responseCode)) {
						val result = JsonDecoder.decode(msg, PushMode::class.java) as PushMode?
						val mode = result?.mode
						// A successful reply whose mode is null or empty is rejected with code 1.
						if (TextUtils.isEmpty(mode)) {
							task.reject(CodeException(1, "mode is null or empty"))
						}else {
							task.resolve(mode)
						}
					} else {
						task.reject(CodeException(responseCode))
					}
				}
				tasks.remove(sessionId)
			}
			"response_noise" -> {
				mapLogicParser.parseGetNoise(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_map_info" -> {
				mapResponseParser.parseGetMapInfo(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_del_point" -> {
				mapLogicParser.parseDelPoints(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_del_map" -> {
				mapLogicParser.parseDelMap(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_path_points" -> {
				task?.let {
					if (MapUtils.isResponseSuccess(responseCode)) {
						val result = JsonDecoder.decode(msg, PathPoint::class.java) as PathPoint?
						task.resolve(result)
					} else {
						task.reject(CodeException(responseCode))
					}
				}
				tasks.remove(sessionId)
			}
			"response_get_reachable_point" -> {
				mapResponseParser.parsePointReachable(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_set_map" -> {
				task?.let {
					if (MapUtils.isResponseSuccess(responseCode)) {
						task.resolve(0)
					} else {
						task.reject(CodeException(responseCode))
					}
				}
				tasks.remove(sessionId)
			}
			"uslam_status" -> {
				// Codes 2006 to 2008 mark the robot as located; any other uslam_status code clears
				// the flag. This message is not bound to a task, so none is settled or removed.
				when (responseCode) {
					2006,
					2007,
					2008 -> {
						isLocated.set(true)
					}
					else -> {
						isLocated.set(false)
					}
				}
			}
			"response_virtual_wall_list" -> {
				mapLogicParser.parseGetVirtualWall(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_navigation_to" -> {
				LogUtils.d("response_navigation_to: $msg")
				task?.let {
					task as ProgressiveAsyncTask<*, *>
					if (MapUtils.isNavigationDone(responseCode)) {
						navigating.set(false)
						task.resolve(null)
						task.report(MapProgress("location-changed", responseCode))
						task.report(MapProgress("ended", responseCode))
					}  else if (MapUtils.isNavigationFail(responseCode)) {
						navigating.set(false)
						task.reject(CodeException(responseCode, errMsg))
						task.report(MapProgress("ended", responseCode))
					} else if (MapUtils.isNavigationAutoCancel(responseCode)) {
						navigating.set(false)
						task.cancel()
						task.callAlways(responseCode, null, null)
					} else if (MapUtils.isNavigationProgress(responseCode)) {
						when (responseCode) {
							6007,
							6009,
							6028,
							6101 -> {
								task.report(MapProgress("obstacle", responseCode))
							}
							6100 -> {
								task.report(MapProgress("obstacle-clear", responseCode))
							}
							else -> {
								task.report(MapProgress("location-changed", responseCode))
							}
						}
						task.callAlways(responseCode, null, null)
					} else if (responseCode == 14011) {
						task.report(MapProgress("down_charge_ing", responseCode))
						task.callAlways(responseCode, null, null)
					} else if (responseCode == 14012) {
						task.report(MapProgress("down_charge_success", responseCode))
						task.callAlways(responseCode, null, null)
					} else {
						task.report(MapProgress("other", responseCode))
						task.callAlways(responseCode, null, null)
					}
				}
			}
			"response_save_noise_map" -> {
				mapLogicParser.parseSetMapImg(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_add_point" -> {
				mapLogicParser.parseAddPoints(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_modify_point" -> {
				mapLogicParser.parseChgPoints(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_list_map" -> {
				mapLogicParser.parseGetMapList(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_dock_ctrl" -> {
				task?.let {
					task as ProgressiveAsyncTask<*, *>
					// Only 0 (resolve) and 1 (reject) are fixed end codes. The listed intermediate
					// codes keep the task open, 14003 is ignored, and any unlisted code ends the
					// task as a rejection. Here ended is reported before the task is settled.
					when (responseCode) {
						0 -> {
							task.report(MapProgress("ended"))
							task.resolve(null)
							tasks.remove(sessionId)
						}
						1 -> {
							task.report(MapProgress("ended"))
							task.reject(CodeException(responseCode, errMsg))
							tasks.remove(sessionId)
						}
						6100 -> {
							task.report(MapProgress("obstacle-clear"))
						}
						6101 -> {
							task.report(MapProgress("obstacle"))
						}
						14002 -> {
							task.report(MapProgress("began"))
						}
						14003 -> {}
						14004 -> {
							task.report(MapProgress("to_charge"))
						}
						14005 -> {
							task.report(MapProgress("to_dock"))
						}
						else -> {
							task.report(MapProgress("ended"))
							task.reject(CodeException(responseCode, errMsg))
							tasks.remove(sessionId)
						}
					}
				}
			}
			"response_upload_map" -> {
				mapLogicParser.parseGetDownloadInfo(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_mapjson_get_info" -> {
				MapJsonItemParser.parseGetMapJsonItems(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_navigation_cancel" -> {
				LogUtils.d("response_navigation_cancel: $msg")
				task?.let {
					// On success the task is left registered and nothing is resolved here; only a
					// failure rejects and removes it.
					if (MapUtils.isResponseSuccess(responseCode)) {
						return
					}
					task.reject(CodeException(responseCode, errMsg))
					tasks.remove(sessionId)
				}
			}
		}
	}


}
