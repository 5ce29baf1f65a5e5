/*
 * Declares the contract through which client code drives a robot's map and navigation layer, and
 * it extends IRobotStateService. Most calls are asynchronous. One-shot requests return an
 * AsyncTask whose failure type is CodeException. Long-running motions (relocation, navigation,
 * lift navigation, docking and undocking) return a ProgressiveAsyncTask that also carries
 * MapProgress updates while it runs. Pushed events reach callers through listener groups with add,
 * remove and clear methods, while plain Boolean and nullable getters expose the latest known state
 * without waiting. Several map-edit setters pair a mapId with an isRealtime flag, and extraParams
 * defaults to null wherever it appears, so callers may omit it.
 */
package com.velrerix.coreservice.robotcontrolsdk.interfaces

import com.velrerix.coreservice.robotcontrol.message.ExtraParams
import com.velrerix.coreservice.robotcontrol.message.map.DockMsg
import com.velrerix.coreservice.robotcontrol.message.map.Location
import com.velrerix.coreservice.robotcontrol.message.map.LogicMapInfo
import com.velrerix.coreservice.robotcontrol.message.map.LogicMapPoint
import com.velrerix.coreservice.robotcontrol.message.map.MapDownloadInfo
import com.velrerix.coreservice.robotcontrol.message.map.MapInfo
import com.velrerix.coreservice.robotcontrol.message.map.MapProgress
import com.velrerix.coreservice.robotcontrol.message.map.MapRoute
import com.velrerix.coreservice.robotcontrol.message.map.NoiseArea
import com.velrerix.coreservice.robotcontrol.message.map.PathPoint
import com.velrerix.coreservice.robotcontrol.message.map.Pointer
import com.velrerix.coreservice.robotcontrol.message.map.QrcodePoint
import com.velrerix.coreservice.robotcontrol.message.map.ReLocationMsg
import com.velrerix.coreservice.robotcontrol.message.map.RequestNavLiftMsg
import com.velrerix.coreservice.robotcontrol.message.map.RequestNavToMsg
import com.velrerix.coreservice.robotcontrol.message.map.VirtualPathLine
import com.velrerix.coreservice.robotcontrol.message.map.VirtualWallLine
import com.velrerix.coreservice.robotcontrol.message.map.WithMd5Response
import com.velrerix.coreservice.robotcontrol.message.map.Zone
import com.velrerix.coreservice.robotcontrol.message.map.response.GetMapJsonResponse
import com.velrerix.coreservice.robotcontrol.message.map.response.Pose
import com.velrerix.coreservice.robotcontrol.message.map.response.ResponseMarker
import com.velrerix.coreservice.robotcontrol.message.map.response.SaveLoginPointsResponse
import com.velrerix.coreservice.robotcontrolsdk.async.AsyncTask
import com.velrerix.coreservice.robotcontrolsdk.async.ProgressiveAsyncTask
import com.velrerix.coreservice.robotcontrolsdk.listener.IRobotCountListener
import com.velrerix.coreservice.robotcontrolsdk.listener.OnLocationChangeListener
import com.velrerix.coreservice.robotcontrolsdk.listener.OnLocationLossListener
import com.velrerix.coreservice.robotcontrolsdk.listener.OnMapInfoChangeListener
import com.velrerix.coreservice.robotcontrolsdk.listener.OnNavigateInitListener
import com.velrerix.coreservice.robotcontrolsdk.listener.OnPointsChangedListener
import com.velrerix.coreservice.robotcontrolsdk.listener.OnQrcodeChangeListener
import com.velrerix.coreservice.robotcontrolsdk.listener.OnScanToQrcodeListener
import com.velrerix.coreservice.robotcontrolsdk.listener.OnUnsetMapListener
import com.velrerix.coreservice.robotcontrolsdk.listener.OnUslamStatusChangedListener
import com.velrerix.delivery.common.exception.CodeException

/**
 * Function:地图服务
 */
interface IMapService: IRobotStateService {

    /**
     * 获取机器人地图版本
     * 注: 机器人版本有更新时，会推送(可通过[addMapInfoChngeListener]接收)
     */
    fun getMapVersion(extraParams: ExtraParams? = null): AsyncTask<String, CodeException>

    /**
     * 获取整图流
     * 注: 流结束会推送,通用监听器订阅(可通过[addMapInfoChngeListener]接收)
     */
    fun getMap(extraParams: ExtraParams? = null): AsyncTask<String, CodeException>


    /**
     * 设置当前机器人的地图
     * 注: 地图更新时，会推送, 通用监听器订阅(可通过[addMapInfoChngeListener]接收)
     */
    fun setMap(name: String, extraParams: ExtraParams? = null): AsyncTask<Int, CodeException>

    /**
     * 中止设置当前机器人的地图, 中止需要在等待[setMap]返回后调用
     */
    fun cancelSetMap(extraParams: ExtraParams? = null): AsyncTask<Int, CodeException>

    /**
     * 获取已存在的地图列表
     */
    fun getMapList(extraParams: ExtraParams? = null): AsyncTask<Array<String>, CodeException>


    /**
     * 重定位
     * 注: 在机器人当前地图上通过告诉机器人一个大致的位置，实现重新定位
     */
    fun relocate(reloacteMsg: ReLocationMsg, extraParams: ExtraParams? = null): ProgressiveAsyncTask<Location, CodeException, MapProgress>

    /**
     * 停止重新定位
     */
    fun stopRelocate(extraParams: ExtraParams? = null): AsyncTask<Int, CodeException>


    /**
     * 导航到
     * 注: 使机器人自动导航到目标位置
     */
    fun navigationTo(msg: RequestNavToMsg, extraParams: ExtraParams? = null): ProgressiveAsyncTask<Any, CodeException, MapProgress>

    /**
     * 停止导航
     */
    fun stopNavigationTo(extraParams: ExtraParams? = null): AsyncTask<Int, CodeException>


    /**
     * Registers a receiver for location pushes. The caller should keep the same reference, because
     * removal below works by passing that listener object back in.
     */
    fun addLocationChangeListener(listener: OnLocationChangeListener)
    /**
     * The Boolean result lets the caller tell whether the given listener was removed, instead of
     * assuming the call had an effect.
     */
    fun removeLocationChangeListener(listener: OnLocationChangeListener): Boolean
    /**
     * Takes no argument and returns nothing, so unlike the remove call it cannot report which or
     * how many listeners were dropped.
     */
    fun clearLocationChangeListener()

    /**
     * Lift counterpart of navigationTo. It takes a RequestNavLiftMsg instead of a RequestNavToMsg
     * but returns the same task shape: an untyped Any result on success, CodeException on failure
     * and MapProgress values while the motion is under way.
     */
    fun navigationToLift(msg: RequestNavLiftMsg, extraParams: ExtraParams? = null): ProgressiveAsyncTask<Any, CodeException, MapProgress>

    /**
     * 获取机器人当前位置
     */
    fun getLocation(): AsyncTask<Location, CodeException>

    /**
     * 添加地图改变监听器
     */
    fun addMapInfoChngeListener(listener: OnMapInfoChangeListener)
    /**
     * Pair to addMapInfoChngeListener. The completion pushes that getMapVersion, getMap and setMap
     * describe arrive through this listener type, so a caller that removes it before those tasks
     * finish will not see their pushes. The Boolean tells whether this listener was removed.
     */
    fun removeMapInfoChngeListener(listener: OnMapInfoChangeListener): Boolean
    /**
     * Drops the map-info listeners in one call. Since the version, whole-map and set-map notices
     * all flow through this group, clearing it silences all three kinds of push at once.
     */
    fun clearMapInfoChngeListener()


    /**
     * 添加导航初始化监听器
     */
    fun addNavigateInitListener(listener: OnNavigateInitListener)
    /**
     * Counterpart of addNavigateInitListener. The Boolean result reports whether the given
     * OnNavigateInitListener was removed.
     */
    fun removeNavigateInitListener(listener: OnNavigateInitListener): Boolean
    /**
     * Clears the navigation-initialisation listeners without reporting how many were dropped.
     */
    fun clearNavigateInitListener()

    /**
     * 添加定位丢失监听器
     */
    fun addLocationLossListener(listener: OnLocationLossListener)
    /**
     * Counterpart of addLocationLossListener. Loss events use their own listener type, separate
     * from OnLocationChangeListener, so removing one kind does not unregister the other.
     */
    fun removeLocationLossListener(listener: OnLocationLossListener): Boolean
    /**
     * Clears only the location-loss group. The location-change listeners registered through
     * addLocationChangeListener are a different group.
     */
    fun clearLocationLossListener()


    /**
     * 获取所有的标签
     */
    fun getMarks(name: String, extraParams: ExtraParams? = null): AsyncTask<List<ResponseMarker>, CodeException>

    /**
     * 添加标签
     */
    fun addMark(name: String, extraParams: ExtraParams? = null): AsyncTask<List<ResponseMarker>, CodeException>

    /**
     * 修改标签
     */
    fun changeMarkName(name: String, newName: String, extraParams: ExtraParams? = null): AsyncTask<List<ResponseMarker>, CodeException>

    /**
     * 删除标签
     */
    fun deleteMark(name: String, extraParams: ExtraParams? = null): AsyncTask<List<ResponseMarker>, CodeException>

    /**
     * 清空所有标签
     */
    fun clearMark(extraParams: ExtraParams? = null): AsyncTask<Boolean, CodeException>


    /**
     * 上传地图
     */
    fun uploadMap(name: String, extraParams: ExtraParams? = null): AsyncTask<String, CodeException>

    /**
     * 下载地图
     */
    fun downloadMap(name: String, extraParams: ExtraParams? = null): AsyncTask<String, CodeException>

    /**
     * 删除地图
     */
    fun deleteMap(name: String, extraParams: ExtraParams? = null): AsyncTask<Boolean, CodeException>


    //地图编辑
    /**
     * 开始建图
     */
    fun startBuildMap(extraParams: ExtraParams? = null): AsyncTask<Boolean, CodeException>

    /**
     * 同起点建图
     */
    fun reBuildMap(extraParams: ExtraParams? = null): AsyncTask<Boolean, CodeException>

    /**
     * 在当前地图继续建图
     */
    fun updateMap(extraParams: ExtraParams? = null): AsyncTask<Boolean, CodeException>

    /**
     * 停止建图
     */
    fun stopBuildMap(save:Boolean,name:String? = null,extraParams: ExtraParams? = null): AsyncTask<WithMd5Response, CodeException>

    /**
     * 建图时判断点是否可达
     */
    fun pointReachable(x: Float, y: Float, theta: Float, extraParams: ExtraParams? = null): AsyncTask<Pointer, CodeException>

    /**
     * 建图时获取当前位置
     */
    fun getRobotLocation(extraParams: ExtraParams? = null): AsyncTask<Pointer, CodeException>

    /**
     * 获取获取地图信息
     */
    fun getMapInfo(name:String,checkInDb:Boolean=true, extraParams: ExtraParams? = null): AsyncTask<MapInfo, CodeException>


    //新地图机制录制
    /**
     * 获取逻辑地图信息
     */
    fun getLogicMap(mapId: String): AsyncTask<LogicMapInfo, CodeException>

    /**
     * 获取逻辑地图列表信息
     */
    fun getLogicMapList(): AsyncTask<List<LogicMapInfo>, CodeException>

    /**
     * 添加逻辑地图信息
     */
    fun addLogicMap(mapInfo: LogicMapInfo): AsyncTask<Boolean, CodeException>


    /**
     * 更改逻辑地图信息
     */
    fun chgLogicMap(mapInfo: LogicMapInfo): AsyncTask<Boolean, CodeException>

    /**
     * 删除逻辑地图信息
     */
    fun deleteLogicMap(mapId: String): AsyncTask<Boolean, CodeException>


    /**
     * 返回：逻辑点相关信息
     */
    fun getLogicPoint(pointId: String): AsyncTask<LogicMapPoint, CodeException>


    /**
     * 返回：逻辑点列表
     */
    fun getLogicPoints(mapId: String,groupName:String?=null): AsyncTask<List<LogicMapPoint>, CodeException>

    /**
     * 保存点
     * @param mapId the owner map of point
     *        points: point data list
     */
    fun saveLogicPoints(mapId:String,isRealtime:Boolean, points: List<LogicMapPoint>): AsyncTask<SaveLoginPointsResponse, CodeException>


    /**
     * 添加逻辑点的相关信息
     */
    fun addLogicPoint(mapId: String, point: LogicMapPoint): AsyncTask<Boolean, CodeException>

    /**
     * 修改逻辑点信息
     */
    fun chgLogicPoint(point: LogicMapPoint): AsyncTask<Boolean, CodeException>

    /**
     * 删除逻辑点信息
     */
    fun delLogicPoint(pointId: String):  AsyncTask<Boolean, CodeException>

    /**
     * 批量删除逻辑点信息
     */
    fun delLogicPoints(pointIds: Array<String>):  AsyncTask<Boolean, CodeException>



    /**
     * Returns every MapRoute of the given map as one list. Like the logic-map calls around it, it
     * takes no extraParams, so callers cannot pass extra request options here.
     */
    fun getRoutes(mapId: String):  AsyncTask<List<MapRoute>, CodeException>
    /**
     * Needs both ids because a route is looked up by routeId within mapId. A lookup that cannot be
     * satisfied can only surface as a CodeException, since the success type is a non-null
     * MapRoute.
     */
    fun getRoute(mapId: String,routeId:String):  AsyncTask<MapRoute, CodeException>


    /**
     * 获取下载文件信息
     */
    fun getDownloadInfo(mapId:String,extraParams: ExtraParams? = null) : AsyncTask<MapDownloadInfo, CodeException>


    /**
     * 通知上传结果
     */
    fun notifyUploadResult(floor:Int, mapId: String,isDefault:Boolean=false, extraParams: ExtraParams? = null) : AsyncTask<Boolean, CodeException>




    /**
     * 获取当前的定位位置
     */
    fun getCurrentLocationInfo(): Location?

    /**
     * 获取当前的地图信息
     */
    fun getCurrMapInfo(): MapInfo?


    /**
     * 判断当前是否处于建图模式
     */
    fun isBuildingMap(): Boolean

    /**
     * 判断当前是否设置地图
     */
    fun isUnsetMap(): Boolean

    /**
     * 是否定位成功
     */
    fun isLocated(): Boolean

    /**
     * 页面当前uslam 未初始化
     */
    fun isUnInit(): Boolean

    /**
     * 页面当前定位和导航都是初始化状态
     */
    fun isUslamIdle(): Boolean

    /**
     * 页面当前uslam 处于定位状态
     */
    fun isLocationing(): Boolean

    /**
     * 页面当前uslam 需要执行
     */
    fun isNeedLocation(): Boolean

    /**
     * 页面当前uslam 地图未设置
     */
    fun isMissLocation(): Boolean

    /**
     * 当前机器人是否处于导航中
     */
    fun isNavigating(): Boolean


    /**
     * 获取当前位置
     */
    fun getCurrentPos(): Pose?



    /**
     * 获取电子墙
     */
    fun getVirtualWall(mapId:String): AsyncTask<List<VirtualWallLine>, CodeException>


    /**
     * 设置电子墙
     */
    fun setVirtualWall(mapId:String,isRealtime:Boolean,virtualWallLines: List<VirtualWallLine>?): AsyncTask<Boolean, CodeException>


    /**
     * 获取虚拟路径
     */
    fun getVirtualPath(mapId:String): AsyncTask<List<VirtualPathLine>, CodeException>


    /**
     * 设置虚拟路径
     */
    fun setVirtualPath(mapId:String,isRealtime:Boolean,virtualPathLines: List<VirtualPathLine>?): AsyncTask<Boolean, CodeException>


    /**
     * 获取噪声区域
     */
    fun getNoise(mapId:String): AsyncTask<List<NoiseArea>, CodeException>


    /**
     * 设置噪声区域
     */
    fun setNoise(mapId:String,noises: List<NoiseArea>?): AsyncTask<Boolean, CodeException>

    /**
     * 设置 地图 文件
     */
    fun setMapImage(mapId:String,base64:String): AsyncTask<Boolean, CodeException>


    /**
     * 获取 噪声图 文件
     */
    fun getNoiseImage(mapId:String): AsyncTask<Boolean, CodeException>

    /**
     * 设置 噪声图 文件
     */
    fun setNoiseImage(mapId:String,base64:String): AsyncTask<Boolean, CodeException>


    /**
     * 删除 ftp文件
     */
    fun deleteFtpFile(ftpFilePath:String): AsyncTask<Boolean, CodeException>


    /**
     * 自动回座
     */
    fun autoGoStop(dockMsg:DockMsg) : ProgressiveAsyncTask<Any, CodeException, MapProgress>


    /**
     * 自动下座
     */
    fun autoDownStop(mapId:String) : ProgressiveAsyncTask<Any, CodeException, MapProgress>

    /**
     * 取消回座下座
     */
    fun cancelStop() : AsyncTask<Any, CodeException>


    /**
     * 获取 点 最接近的点
     */
    fun getNearestPathPoint(points: List<PathPoint>): AsyncTask<PathPoint, CodeException>

    /**
     * 二维码变化监听器
     */
    fun addQrcodeChangeListener(listener: OnQrcodeChangeListener?)
    /**
     * Unlike the location and map-info groups, this qrcode group accepts a nullable listener, and
     * its remove returns Unit. The caller therefore gets no signal whether anything was removed.
     */
    fun removeQrcodeChangeListener(listener: OnQrcodeChangeListener?)
    /**
     * Clears the qrcode-change listeners. Note the capital C in QrCode, which differs from the add
     * and remove names above.
     */
    fun clearQrCodeChangeListener()
    /**
     * Scan events use their own type, OnScanToQrcodeListener, registered through this separate
     * method rather than through addQrcodeChangeListener. The argument may be null, as with the
     * change group.
     */
    fun addScanToQrcodeListener(listener: OnScanToQrcodeListener?)
    /**
     * Returns Unit, like the qrcode-change remove, so success of the removal is not observable
     * from the call.
     */
    fun removeScanToQrcodeListener(listener: OnScanToQrcodeListener?)
    /**
     * Clears only the scan-to-qrcode group. Change listeners registered through
     * addQrcodeChangeListener are handled by clearQrCodeChangeListener.
     */
    fun clearScanToQrcodeListener()

    /**
     * 获取 二维码 。
     */
    fun getQrcodes(mapId:String): AsyncTask<List<QrcodePoint>, CodeException>

    /**
     * 设置 二维码 。
     */
    fun setQrcodes(mapId:String,isRealtime:Boolean,qrcodes: List<QrcodePoint>?): AsyncTask<Boolean, CodeException>



    /**
     * 获取 区域 告警区域。
     */
    fun getZones(mapId:String): AsyncTask<List<Zone>, CodeException>

    /**
     * 设置 区域 告警区域。
     */
    fun setZones(mapId:String,isRealtime:Boolean,zones: List<Zone>?): AsyncTask<Boolean, CodeException>


    /**
     * 本地图生成所有的实时矩阵，可以指定区域.开启后uslam会实时检测新的二维码，生成二维码数据库，但是不能解码
     */
    fun incrementalUpdateQrcodes(extraParams: ExtraParams? = null) : AsyncTask<Boolean, CodeException>

    /**
     * 停止增量更新二维码
     */
    fun stopIncrementalUpdateQrcodes(mapId: String) : AsyncTask<WithMd5Response, CodeException>


    /**
     * 从AI云获取精灵机当前的地图微调时，向服务器推送的模式 ALL,OBJECT或SCHOOLBAD
     */
    fun getPushMode() : AsyncTask<String, CodeException>


    /**
     * 向服务器推送的模式
     */
    fun setPushMode(mode:String) : AsyncTask<String, CodeException>


    /**
     * 添加地图未设置监听器
     */
    fun addUnsetmapListener(listener: OnUnsetMapListener?)
    /**
     * Accepts a nullable OnUnsetMapListener and returns Unit, matching the qrcode groups rather
     * than the Boolean-returning groups.
     */
    fun removeUnsetmapListener(listener: OnUnsetMapListener?)
    /**
     * Clears the unset-map listeners. Synchronous checks such as isUnsetMap stay available for
     * polling the same condition without a listener.
     */
    fun clearUnsetmapListener()


    /**
     * 更新坐标点
     */
    fun addPointsChangedListener(listener: OnPointsChangedListener)
    /**
     * Counterpart of addPointsChangedListener. It follows the non-null, Boolean-returning pattern,
     * so the result tells whether the listener was removed.
     */
    fun removePointsChangedListener(listener: OnPointsChangedListener): Boolean
    /**
     * Drops the points-changed listeners in one call and reports nothing back.
     */
    fun clearPointsChangedListener()



    /**
     * 获取综合的地图信息，会包含：二维码，噪声区域，虚拟墙
     */
    fun getMapJsonItems(mapId: String, type: String?) : AsyncTask<GetMapJsonResponse, CodeException>


    /**
     * 设置综合的地图信息，会包含：二维码，噪声区域，虚拟墙
     */
    fun setMapJsonItems(mapId: String,virtualPaths: List<VirtualPathLine>?,virtualWalls: List<VirtualWallLine>?,qrcodes: List<QrcodePoint>?,zones: List<Zone>?, objects: Array<Any?>?) : AsyncTask<WithMd5Response, CodeException>

    /**
     * Registers an IRobotCountListener. It takes a non-null listener, unlike the nullable qrcode,
     * unset-map and uslam groups.
     */
    fun addRobotCountListener(listener: IRobotCountListener)
    /**
     * Removes the given robot-count listener. The Boolean tells whether it was removed.
     */
    fun removeRobotCountListener(listener: IRobotCountListener): Boolean
    /**
     * Clears the robot-count listeners without reporting how many were dropped.
     */
    fun clearRobotCountListener()



    /**
     * 获取地图文件的md5值
     */
    fun getMapIdJsonMd5(mapId:String?) : AsyncTask<String, CodeException>

    /**
     * 添加 uslam 当前状态的监听
     */
    fun addOnUslamStatueChangedListener(listener: OnUslamStatusChangedListener?)
    /**
     * Pair to addOnUslamStatueChangedListener. It accepts null and returns Unit, so a caller
     * cannot confirm the removal from the result. The status getters such as isUslamIdle or
     * isLocationing remain available for polling instead.
     */
    fun removeOnUslamStatueChangedListener(listener: OnUslamStatusChangedListener?)
    /**
     * Clears the uslam status listeners in one call. The spelling Statue in the name must be
     * matched exactly by callers.
     */
    fun clearOnUslamStatueChangedListener()

}
