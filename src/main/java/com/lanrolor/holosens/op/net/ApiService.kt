package com.lanrolor.holosens.op.net

import com.dratelor.jvplay.vo.HWCloudRecordRes
import com.lanrolor.holosens.op.vo.CloudRecordType
import com.lanrolor.holosens.op.vo.DeviceChannel
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The video platform, under CommonApi's base URL.
 */
interface ApiService {

    /** data: the P2P connection info of a live stream, as a JSON string */
    @GET("video/live/p2p")
    suspend fun p2pConnectLive(
        @Header("token") token: String,
        @Query("deviceId") deviceId: String,
        @Query("channelId") channelId: Int,
        @Query("streamType") streamType: String,
    ): Response<String>?

    /** data: the playback URL of the cloud record between begin and end (ms) */
    @GET("video/cloud/record/url")
    suspend fun getCloudRecordUrl(
        @Query("deviceId") deviceId: String,
        @Query("channelNo") channelNo: Int,
        @Query("begin") begin: Long,
        @Query("end") end: Long,
        @Query("type") type: Int,
    ): Response<String>?

    /** begin and end as "yyyy-MM-dd HH:mm:ss" */
    @GET("video/cloud/records")
    suspend fun getCloudRecords(
        @Query("companyId") companyId: String,
        @Query("deviceId") deviceId: String,
        @Query("channelNo") channelNo: Int,
        @Query("begin") begin: String,
        @Query("end") end: String,
        @Query("type") type: Int,
    ): Response<HWCloudRecordRes>?

    /** data: which cloud record type holds the window begin..end (ms), null when none */
    @GET("video/cloud/judge")
    suspend fun judgeCloudPlay(
        @Header("token") token: String,
        @Query("deviceId") deviceId: String,
        @Query("channelNo") channelNo: Int,
        @Query("begin") begin: Long,
        @Query("end") end: Long,
    ): Response<CloudRecordType>?

    /** Marks the warning with flag (1: viewed) */
    @FormUrlEncoded
    @POST("video/warning/operation")
    suspend fun operation(
        @Header("token") token: String,
        @Field("warningId") warningId: String,
        @Field("flag") flag: Int,
    ): Response<Any>?

    /** data: the company's device channels */
    @GET("video/device/channels")
    suspend fun getDeviceChannels(
        @Header("token") token: String,
        @Query("companyId") companyId: String,
    ): Response<List<DeviceChannel>>?
}
