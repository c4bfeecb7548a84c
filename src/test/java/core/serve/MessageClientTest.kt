/*
 * Robolectric tests that drive MessageClient against a stub server and check what reaches the
 * server and what ends up in the local DbCore tables. Each test seeds server topics or users, logs
 * in, then calls client methods. Some tests rewrite stored rows directly through the DbCore DAOs,
 * so a later result shows whether it was read from storage or fetched again from the server. The
 * socket tests open the WebSocket and then wait on the events, notifications and logouts collected
 * by the inherited base class.
 */
package core.serve

import android.app.NotificationManager
import core.serve.client.MessageClient
import core.serve.repository.db.DbCore
import core.serve.stub.CoreInfo
import core.serve.vo.Message
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.StubServer
import java.io.File
import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MessageClientTest : CoreServeTestBase() {

    /**
     * Builds a stored row whose msgId is "m" plus its sort, so sort 3 gives "m3". The paging test
     * relies on this when it marks "m1" read by id.
     */
    private fun message(topicId: Long, sort: Long, content: String) = Message().apply {
        msgId = "m$sort"; this.topicId = topicId; this.sort = sort; this.content = content
        contentType = 1; sender = "bob"; username = "alice"
    }

    @Test
    fun conversationListAndSavedTopicsComeFromTheServerWhenRoomIsEmpty() {
        // The chat and the group differ in the first argument, in having a name and in the fourth
        // argument. The chat has no name, so its list row takes bob's nickname "Bob" as its title.
        val chat = server.addTopic(1, null, 1, null, "alice", "bob")
        val group = server.addTopic(2, "群聊", 1, "alice", "alice", "bob", "carol")
        server.postMessage("bob", chat, "hello")
        login()
        // The unread count reaching 1 shows that the posted message was pulled into storage after
        // login.
        waitFor("pulled message") { call { MessageClient.getAllMessageUnRead() } == 1 }

        // Exactly one row comes back, and it is the chat: the group, which has no messages, is not
        // listed.
        val row = call { MessageClient.getMessageTopics() }!!.single()
        assertEquals(chat, row.id)
        assertEquals("Bob", row.title)
        assertEquals("bob", row.username)
        assertEquals("hello", row.news)
        assertEquals(1, row.read)

        // Nothing is reserved yet, so the call with false gives an empty list.
        assertEquals(emptyList<Long>(), call { MessageClient.getReservedTopic(false) }?.map { it.topicId })
        call { MessageClient.loadAndGetTopic(group) }
        assertEquals(true, call { MessageClient.setTopicReserved(group, true) })
        // The stored row is reset to unreserved. The group still comes back with true, so that
        // call's answer does not come from this row.
        call { DbCore.daoTopic.run { insert(queryById(group)!!.apply { reserved = 0 }) } }
        assertEquals(listOf(group), call { MessageClient.getReservedTopic(true) }?.map { it.topicId })
    }

    @Test
    fun topicIsFetchedWhenRoomLacksIt() {
        val group = server.addTopic(2, "群聊", 1, "alice", "alice", "bob", "carol")
        login()
        // getTopic gives null before loadAndGetTopic has fetched the topic; afterwards it holds
        // all three members.
        assertNull(call { MessageClient.getTopic(group) })
        assertEquals("群聊", call { MessageClient.loadAndGetTopic(group) }?.name)
        assertEquals(3, call { MessageClient.getTopic(group) }?.users?.size)
        // The dictionary is JSON text keyed by username, and each entry carries the nickname, face
        // and removed flag.
        assertTrue(call { MessageClient.getTopicUserDict(group) }!!.contains("\"bob\":{\"nickname\":\"Bob\",\"face\":\"b.png\",\"removed\":0}"))
    }

    @Test
    fun membershipChangesReachTheServerAndRoom() {
        login()
        // createTopic puts the current user, alice, ahead of the members passed in.
        val topic = call { MessageClient.createTopic(listOf("bob", "carol")) }!!
        assertEquals(listOf("alice", "bob", "carol"), server.members(topic.topicId))
        assertEquals(3, topic.users?.size)

        // dave is not yet known to the server, so adding him gives null. Once he is registered,
        // the same call returns four users.
        val users = call { MessageClient.addTopicUser(topic.topicId, listOf("dave")) }
        assertNull(users)
        server.addUser("dave", "Dave", "d.png", "app-dave")
        assertEquals(4, call { MessageClient.addTopicUser(topic.topicId, listOf("dave")) }?.size)
        // Kicking dave drops him from the server's member list, but the stored topic keeps him
        // with removed = 1, so the count of removed users is 1.
        assertTrue(call { MessageClient.kickOutTopic(topic.topicId, listOf("dave")) })
        assertEquals(listOf("alice", "bob", "carol"), server.members(topic.topicId))
        assertEquals(1, call { MessageClient.getTopic(topic.topicId) }!!.users!!.count { it.removed == 1 })

        // After bob becomes manager, alice can no longer kick carol but can still quit. A second
        // quit fails because she is no longer a member.
        assertEquals(true, call { MessageClient.setTopicManager(topic.topicId, "bob") })
        assertEquals("bob", call { MessageClient.getTopic(topic.topicId) }?.manager)
        assertFalse(call { MessageClient.kickOutTopic(topic.topicId, listOf("carol")) })
        assertTrue(call { MessageClient.quitTopic(topic.topicId) })
        assertEquals(listOf("bob", "carol"), server.members(topic.topicId))
        assertFalse(call { MessageClient.quitTopic(topic.topicId) })
    }

    @Test
    fun topicSettingsReachTheServerAndRoom() {
        val chat = server.addTopic(1, null, 1, null, "alice", "bob")
        val group = server.addTopic(2, "群聊", 1, "alice", "alice", "bob")
        login()
        call { MessageClient.loadAndGetTopic(chat) }
        call { MessageClient.loadAndGetTopic(group) }

        // Renaming succeeds for the group and fails for the chat; fixing an unknown topic id (999)
        // to the top fails.
        assertEquals(true, call { MessageClient.setTopicName(group, "新名") })
        assertEquals(false, call { MessageClient.setTopicName(chat, "新名") })
        assertEquals(true, call { MessageClient.setTopicNotify(group, false) })
        assertEquals(true, call { MessageClient.setTopicFixTop(group, true) })
        assertEquals(false, call { MessageClient.setTopicFixTop(999, true) })

        // The stored row is overwritten with a blank name, notify on and not fixed. Reloading the
        // topic by id restores the three values set above, which shows they were saved on the
        // server and not only in storage.
        call { DbCore.daoTopic.run { insert(queryById(group)!!.apply { name = ""; onNotify = 1; fixTop = 0 }) } }
        call { CoreServe.mClient.getServe().loadTopicById(group) }
        val stored = call { MessageClient.getTopic(group) }!!
        assertEquals("新名", stored.name)
        assertEquals(0, stored.onNotify)
        assertEquals(1, stored.fixTop)

        // a changed IM address is used at once, not the service built for the old one
        val moved = StubServer.start().apply { stop() }
        // The stopped server's address replaces only setUrl's middle argument, which is the IM
        // address. Both setters now fail although the other two addresses still point to the
        // running server.
        stub().setUrl(server.baseUrl(), moved.baseUrl(), server.wsUrl())
        assertEquals(false, call { MessageClient.setTopicName(group, "旧名") })
        assertEquals(false, call { MessageClient.setTopicFixTop(group, false) })
    }

    @Test
    fun sentTextIsStoredPostedAndReceivedByAnotherClient() {
        val chat = server.addTopic(1, null, 1, null, "alice", "bob")
        val inbox = CopyOnWriteArrayList<String>()
        // A bare WebSocket client plays bob. The inbox is a CopyOnWriteArrayList because frames
        // arrive on the socket library's own thread while the test thread reads the list.
        val bob = object : WebSocketClient(URI(server.wsUrl())) {
            override fun onOpen(handshake: ServerHandshake) {}
            override fun onMessage(message: String) { inbox.add(message) }
            override fun onClose(code: Int, reason: String, remote: Boolean) {}
            override fun onError(ex: Exception) {}
        }
        assertTrue(bob.connectBlocking())
        // An ask 0 frame whose data field is itself a JSON-encoded string holding bob's username
        // and token.
        bob.send("{\"ask\":0,\"data\":\"{\\\"username\\\":\\\"bob\\\",\\\"token\\\":\\\"app-bob\\\"}\"}")
        login()
        call { MessageClient.loadAndGetTopic(chat) }

        val sent = call { MessageClient.sendWebSocketText(chat, "hi bob") }!!
        // sendState is 0 when the send call returns. It becomes 1 in storage only later, which is
        // why the test polls the stored row.
        assertEquals(0, sent.sendState)
        waitFor("sent") { call { DbCore.daoMessage.queryMessage(sent.msgId) }?.sendState == 1 }
        assertEquals(listOf("hi bob"), server.messages(chat))
        waitFor("bob's copy") { inbox.any { it.contains("hi bob") } }
        bob.closeBlocking()
    }

    @Test
    fun pushedMessageIsStoredBroadcastAndNotifiedThenAsk1LogsOut() {
        val chat = server.addTopic(1, null, 1, null, "alice", "bob")
        login()
        call { MessageClient.startWebSocket(1, "device") }
        waitFor("socket") { stub().mJWebSocketClient?.isOpen == true }

        // The message is posted only once the socket is open. Event code 20 carries the message as
        // JSON.
        waitFor("event 20", { server.postMessage("bob", chat, "yo") }) { events.any { it.code == 20 } }
        assertTrue(events.first { it.code == 20 }.data!!.contains("\"content\":\"yo\""))
        // Long.MAX_VALUE as the upper sort bound makes the newest stored message come first.
        assertEquals("yo", call { MessageClient.queryMessageList(chat, Long.MAX_VALUE, 10) }?.first()?.content)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        waitFor("notification") { notifications.allNotifications.size == 1 }

        // The server's forced logout reaches the client as a logout code of 1 and leaves it logged
        // out.
        server.forceLogout("alice")
        waitFor("logout") { logouts.lastOrNull() == 1 }
        assertFalse(CoreServe.isLogin())
    }

    @Test
    fun storedMessagesArePagedSearchedMarkedReadAndCleared() {
        val chat = server.addTopic(1, null, 1, null, "alice", "bob")
        login()
        call { MessageClient.loadAndGetTopic(chat) }
        // Stores five messages with sorts 1 to 5, contents "m1" to "m5" and the same ids.
        call { DbCore.daoMessage.insert(*(1L..5L).map { message(chat, it, "m$it") }.toTypedArray()) }

        // The bound is exclusive in both directions. Descending below 4 with a limit of 2 gives 3
        // and 2; ascending above 2 with a limit of 2 gives 3 and 4.
        assertEquals(listOf(3L, 2L), call { MessageClient.queryMessageList(chat, 4, 2) }?.map { it.sort })
        assertEquals(listOf(3L, 4L), call { MessageClient.queryMessageListAsc(chat, 2, 2) }?.map { it.sort })
        // The search on "5" finds only the row whose content is "m5".
        assertEquals(listOf("m5"), call { MessageClient.queryChatHistory(chat, "5") }?.map { it.content })
        // All five inserted rows count as unread. Marking "m1" leaves 4, and the call without an
        // id marks the rest, which leaves 0.
        assertEquals(5, call { MessageClient.getAllMessageUnRead() })
        call { MessageClient.updateUnReadMessage(chat, "m1") }
        assertEquals(4, call { MessageClient.getAllMessageUnRead() })
        call { MessageClient.updateUnReadMessage(chat) }
        assertEquals(0, call { MessageClient.getAllMessageUnRead() })
        assertTrue(call { MessageClient.clearMessage(chat) })
        assertEquals(0, call { MessageClient.queryMessageList(chat, Long.MAX_VALUE, 10) }?.size)
    }

    @Test
    fun uploadedFilesGiveTheirUrls() {
        login()
        // Writes two three-byte files to the cache directory. The returned src values must equal
        // the server's recorded upload URLs in the same order.
        val paths = listOf("a.png", "b.png").map { File(app.cacheDir, it).apply { writeBytes(byteArrayOf(1, 2, 3)) }.path }
        val files = call { MessageClient.uploadFile(paths) }!!
        assertEquals(server.uploads(), files.map { it.src })
        assertEquals(2, files.size)
    }

    @Test
    fun webSocketStartsWithTheRegisterTokenAndStops() {
        login()
        assertEquals(true, call { MessageClient.startWebSocket(1, "device") })
        waitFor("socket") { stub().mJWebSocketClient?.isOpen == true }
        // The socket token is the one kept by CoreInfo.
        val token = call { MessageClient.getWebSocketToken() }
        assertNotNull(token)
        assertEquals(CoreInfo(app).token, token)
        assertEquals(true, call { MessageClient.stopWebSocket() })
        // stopWebSocket closes the same client object that startWebSocket opened.
        assertFalse(stub().mJWebSocketClient!!.isOpen)
    }
}
