/*
 * Declares the HTTP endpoints of a messaging backend as a Retrofit interface: registering a user
 * for a token, creating and managing groups (topics) and their members, sending messages and
 * fetching missed ones, per-user topic settings, and image upload. Each method is a suspend
 * function returning Result, so the Retrofit instance needs a call adapter that produces Result;
 * UploadFileRequest builds one with ResultCallAdapterFactory. Paths are relative, so the base URL
 * given to Retrofit.Builder picks the host. GET methods send their arguments as query parameters,
 * @FormUrlEncoded POSTs send them as form fields, and the upload sends multipart parts.
 */
package core.serve.repository.net

import core.common.network.Result
import core.serve.vo.Topic
import core.serve.vo.TopicUser
import core.serve.vo.UploadFile

import okhttp3.MultipartBody

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Instances come from Retrofit.create; in UploadFileRequest the client also carries
 * MessageHttpHeaderInterceptor, so any header values come from that interceptor rather than from
 * these parameters.
 */
interface MessageServe {

    /**
     * 获取注册token
     */
    @GET("dw_impl/api/user/v20/register.json")
    suspend fun register(@Query("appKey") appKey: String, @Query("username") username: String, @Query("deviceId") deviceId: String, @Query("face") face: String): Result<String>

    /**
     * 创建一个群组
     */
    @FormUrlEncoded
    @POST("dw_impl/api/topic/v20/createTopic.json")
    suspend fun createTopic(@Field("username") username: String,  @Field("receiver") receiver: String, @Field("companyId") companyId: String): Result<Topic>

    /**
     * 设置群名称
     */
    @GET("dw_impl/api/topic/setGroupName.json")
    suspend fun setGroupName(@Query("topicId") topicId: Long, @Query("name") name: String, @Query("companyId") companyId: String, @Query("username") username: String): Result<Topic>

    /**
     * 增加群用户
     */
    @GET("dw_impl/api/topicUser/v20/addTopicUser.json")
    suspend fun addTopicUser(@Query("topicId")topicId: Long, @Query("username")username: String, @Query("newUsers") newUsers: String, @Query("orgId") orgId: String): Result<List<TopicUser>>

    /**
     * 角色更改为管理员
     */
    @GET("dw_impl/api/topicUser/changeManager.json")
    suspend fun changeManager(@Query("topicId")topicId: Long, @Query("username")username: String, @Query("changeManager") changeManager: String, @Query("companyId") companyId: String): Result<Topic>

    /**
     * 清除一人
     */
    @GET("dw_impl/api/topicUser/v20/kickOutTopic.json")
    suspend fun kickOutTopic(@Query("topicId")topicId: Long, @Query("username") username: String, @Query("tickOutUserName") tickOutUserName: String, @Query("orgId") orgId: String): Result<List<TopicUser>>

    /**
     * 发送群消息
     */
    @FormUrlEncoded
    @POST("dw_impl/api/topicMessage/sendTopicMessage.json")
    suspend fun sendTopicMessage(@Field("messages") messages: String): Result<List<String>>

    /**
     * 获取topic
     */
    @FormUrlEncoded
    @POST("dw_impl/api/topic/v20/getTopic.json")
    suspend fun getTopic(@Field("topicId") topicId: Long, @Field("lastSyncTime") lastSyncTime: Long): Result<Topic>

    /**
     * 获取消息补偿
     */
    @FormUrlEncoded
    @POST("dw_impl/api/topicMessage/v20/getMessages.json")
    suspend fun getMessages(@Field("lastMsgId") lastMsgId: Long): Result<List<String>>

    /**
     * 退出群组
     */
    @GET("dw_impl/api/topic/v20/quitTopic.json")
    suspend fun quitTopic(@Query("topicId")topicId: Long, @Query("username")username: String): Result<Boolean>

    /**
     * 一次性配置
     */
    @GET("dw_impl/api/topicUser/v20/disposableSettingTopicuser.json")
    suspend fun disposableSettingTopicUser(@Query("topicId") topicId: Long, @Query("username") username: String, @Query("onNotify") onNotify: Int, @Query("fixTop") fixTop: Int, @Query("reserved") reserved: Int): Result<Topic>

    /**
     * 获取有消息的群组
     */
    @GET("dw_impl/api/topic/v20/getTopicByMessage.json")
    suspend fun getTopicByMessage(@Query("username") username: String): Result<List<Topic>>

    /**
     * 获取已保存的群组
     */
    @GET("dw_impl/api/topic/v20/getSavedTopics.json")
    suspend fun getSavedTopics(@Query("username") username: String): Result<List<Topic>>

    /**
     * 设置通知设置
     */
    @GET("dw_impl/api/user/saveNotifyType.json")
    suspend fun saveNotifyType(@Query("notifyType") type: Int): Result<Boolean>

    /**
     * All parts in the list go out in a single request; UploadFileRequest passes the parts built
     * from one compressed file per call and keeps only the first UploadFile of the reply.
     */
    @Multipart
    @POST("dw_impl/uploadFile/uploadImg.json")
    suspend fun uploadFile(@Part files: List<MultipartBody.Part>): Result<List<UploadFile>>
}
