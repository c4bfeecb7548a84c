/*
 * Entry activity for push and scheme launches. It resolves a target URL, hands it off, then
 * finishes itself. Once started, it runs AppApplication.startUp and reads "url" from the extras or
 * from the data URI's query. If there is none, it looks up the chat topic named by "topicId",
 * stores a Query for the chat page in JavaScriptBridge storage and uses a fixed chat route. jump
 * then picks H5Activity, AppApplication.pushJump, or a relaunch of IndexActivity with a "pushJump"
 * extra.
 */
package com.lanrolor.holosens.op

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.lifecycle.lifecycleScope
import com.lanrolor.holosens.op.activity.H5Activity
import com.lanrolor.holosens.op.vo.Query
import com.lanrolor.holosens.op.webkit.JavaScriptBridge
import core.common.JSON
import core.common.put
import core.serve.client.MessageClient

class PushSchemeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The block runs once the lifecycle reaches STARTED.
        lifecycleScope.launchWhenStarted {
            AppApplication.startUp()
            // An intent extra takes precedence over the URI query parameter.
            var url = intent?.getStringExtra("url") ?: intent?.data?.getQueryParameter("url")
            if (url.isNullOrEmpty()){
                // Any exception while resolving the topic gives a null url, so no jump happens and
                // the activity only finishes.
                url = try {
                    val topicId = intent?.getStringExtra("topicId") ?: intent?.data?.getQueryParameter("topicId")

                    var jumpUrl = ""
                    // storage key under which the chat query is saved
                    var key = ""
                    // Without a topicId, or if the topic is not found, the result is "" and no
                    // jump happens.
                    if (topicId != null){
                        val topic = MessageClient.loadAndGetTopic(topicId.toLong())
                        var query: Query? = null
                        if (topic != null){
                            // Type 1 is a person chat and carries the username. Type 2 is a group
                            // chat with a null username. Other types leave the route empty.
                            when(topic.type){
                                1  ->{
                                    jumpUrl = "phoneBook/chatWindows/personnelChatWindow?h5=chat"
                                    key = "Chat"
                                    query = Query(topic.topicId,topic.topicId,topic.name?:"", topic.username, topic.companyId)
                                }
                                2  ->{
                                    jumpUrl = "phoneBook/chatWindows/groupChatWindow?h5=chat"
                                    key = "GroupChatSession"
                                    query = Query(topic.topicId,topic.topicId,topic.name?:"",null, topic.companyId)
                                }
                                else -> null
                            }
                            // The Query is stored as JSON under the type's key. If mStorage is
                            // null nothing is saved, but the jump still goes ahead.
                            query?.apply {
                                JavaScriptBridge.mStorage?.edit {
                                    put(key, JSON.toJson(this@apply))
                                }
                            }
                        }
                    }
                    jumpUrl
                }catch (e: Exception){
                    e.printStackTrace()
                    null
                }
            }

            // Expands the short group-notice route into its full path.
            url = url?.replace("/GroupNoticeDetail?","/phoneBook/group/groupNotice/groupNoticeDetail?")
            if (!url.isNullOrEmpty()){
                jump(url)
            }
            // Finishes whether or not a jump was made.
            finish()
        }
    }

    private fun jump(url: String){
        if (AppApplication.isIndexTop()) {
            // When isIndexTop holds, http(s) URLs and URLs tagged with from=topic open in
            // H5Activity.
            if (url.contains("http://") || url.contains("https://") || url.contains("&from=topic") || url.contains("?from=topic")) {
                startActivity(Intent(this, H5Activity::class.java).apply {
                    putExtra("JUMP_URL", url)
                })
                return
            }

            // Other routes go to pushJump. IndexActivity is started with the route only when
            // isIndexFront is false.
            AppApplication.pushJump(url)
            if (!AppApplication.isIndexFront()){
                // APP在后台 重新启动
                startActivity(Intent(this, IndexActivity::class.java).apply {
                    putExtra("pushJump", url)
                })
            }
        } else {
            // When isIndexTop is false, IndexActivity always receives the route in the "pushJump"
            // extra.
            startActivity(Intent(this, IndexActivity::class.java).apply {
                putExtra("pushJump", url)
            })
        }
    }
}
