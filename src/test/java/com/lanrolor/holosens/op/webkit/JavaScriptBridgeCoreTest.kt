/*
 * Drives the bridge calls that go through CoreServe against the StubServer: login and logout, the
 * address book, topic members and settings, and messages. Most calls pass a callback name, and
 * script(name) then gives the javascript: line produced for that callback, whose JSON or
 * true/false argument is checked. Work that finishes later, such as login, a pushed message,
 * marking read or clearing the database, is polled with waitFor until it shows in CoreServe, a
 * DAO, MessageClient or the WebView. Each test depends on the server data and accounts it or its
 * base class set up, with alice as the logged-in account.
 */
package com.lanrolor.holosens.op.webkit

import android.graphics.Bitmap
import core.serve.CoreServe
import core.serve.client.MessageClient
import core.serve.repository.db.DbCore
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The jobs the page runs through the core: session, address book and chat, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class JavaScriptBridgeCoreTest : BridgeTestBase() {

    @Test
    fun loginSuccessStartsTheSocketAndLogoutRoutesToLogin() {
        // server.addTopic returns the id of a topic holding alice and bob; bob posts into it
        // below.
        val chat = server.addTopic(1, null, 1, null, "alice", "bob")
        call { page.route("home") }
        page.loginSuccess("app-alice", "alice", "secret", "Alice", null)
        // Login completes in the background, so the test polls until CoreServe reports a session
        // for the account given to loginSuccess.
        waitFor("login") { CoreServe.isLogin() && CoreServe.account == "alice" }
        // bob's post goes in waitFor's retry argument, so it is sent again while the socket opened
        // by login may still miss it; an event with code 20 counts as the push arriving.
        waitFor("pushed message", { server.postMessage("bob", chat, "yo") }) { events.any { it.code == 20 } }
        page.logout()
        // logout ends the session and also sends the WebView to a URL ending in /Login, with a
        // capital L.
        waitFor("login page") { !CoreServe.isLogin() && shadowOf(webView).lastLoadedUrl.endsWith("/Login") }
    }

    @Test
    fun addressBook() {
        login()
        page.getCompanyList("onCompanies")
        assertTrue(script("onCompanies").contains("蓝色科技"))
        // The overload taking true is the forced variant; its answer must carry the same company
        // name.
        page.getCompanyList(true, "onForced")
        assertTrue(script("onForced").contains("蓝色科技"))
        // Company 1, department 11: the answer must list 测试组.
        page.queryDepartmentList(1, 11, "onDepartment")
        assertTrue(script("onDepartment").contains("测试组"))
        page.queryOrganizationLike("Bo", "onLike")
        assertTrue(script("onLike").contains("Bob"))
        // Looked up by company id and phone number; the answer must be a JSON object whose
        // username is bob.
        page.queryEmployeeInfo("1", "13800000002", "onEmployee")
        val employee = script("onEmployee")
        assertTrue(employee, employee.startsWith("javascript:onEmployee({") && employee.contains("\"username\":\"bob\""))
        page.clearAddressData()
        // clearAddressData returns before the rows are gone, so the DAO is polled until its
        // company list is empty.
        waitFor("cleared") { call { DbCore.daoOrganization.queryCompanyList() }?.isEmpty() == true }
    }

    @Test
    fun topicMembersAndSettings() {
        server.addUser("dave", "Dave", "d.png", "app-dave")
        login()
        page.createTopic("[\"bob\",\"carol\"]", "onCreated")
        // The new topic's id is cut from the callback JSON, e.g. "topicId":42 gives "42", and
        // passed on as a string, as the page does.
        val topicId = Regex("\"topicId\":(\\d+)").find(script("onCreated"))!!.groupValues[1]
        page.addTopicUser(topicId, "[\"dave\"]", "onAdded")
        assertTrue(script("onAdded").contains("\"dave\""))
        page.kickOutTopic(topicId, "[\"dave\"]", "onKicked")
        assertEquals("javascript:onKicked(true)", script("onKicked"))
        page.queryTopicUser(topicId, "onUsers")
        assertTrue(script("onUsers").contains("\"carol\""))
        page.getTopic(topicId, "onTopic")
        assertTrue(script("onTopic").contains("\"topicId\":$topicId"))
        page.setTopicName(topicId, "新名", "onName")
        assertEquals("javascript:onName(true)", script("onName"))
        page.setTopicNotify(topicId, 0, "onNotify")
        assertEquals("javascript:onNotify(true)", script("onNotify"))
        page.setTopicFixTop(topicId, 1, "onFixTop")
        assertEquals("javascript:onFixTop(true)", script("onFixTop"))
        page.setTopicReserved(topicId, 1, "onReserved")
        assertEquals("javascript:onReserved(true)", script("onReserved"))
        // setTopicReserved with 1 above is what puts the topic in this reserved list.
        page.getReservedTopic("onSaved")
        assertTrue(script("onSaved").contains("\"topicId\":$topicId"))
        page.changeTopicManager(topicId, "bob", "onManager")
        assertEquals("javascript:onManager(true)", script("onManager"))
        page.quitTopic(topicId, "onQuit")
        assertEquals("javascript:onQuit(true)", script("onQuit"))
        // After quitTopic the server's member list of the topic no longer holds alice.
        assertFalse(server.members(topicId.toLong()).contains("alice"))
    }

    @Test
    fun refusedSettingsAnswerFalse() {
        val chat = server.addTopic(1, null, 1, null, "alice", "bob")
        login()
        // Renaming the topic made by server.addTopic is refused; the callback is still called,
        // with false.
        page.setTopicName("$chat", "新名", "onName")
        assertEquals("javascript:onName(false)", script("onName"))
        // 999 names no topic on the server, so the notify setting answers false as well.
        page.setTopicNotify("999", 0, "onNotify")
        assertEquals("javascript:onNotify(false)", script("onNotify"))
        page.changeTopicManager("$chat", "bob", "onManager")
        assertEquals("javascript:onManager(false)", script("onManager"))
    }

    @Test
    fun messages() {
        val chat = server.addTopic(1, null, 1, null, "alice", "bob")
        // bob's message is posted before login, so it reaches the client only through the pull
        // after login, seen as the unread count reaching 1.
        server.postMessage("bob", chat, "hello")
        login()
        waitFor("pulled message") { call { MessageClient.getAllMessageUnRead() } == 1 }
        page.getMessageListData("onList")
        assertTrue(script("onList").contains("hello"))
        page.allMessageUnreadNumber("onUnread")
        assertEquals("javascript:onUnread(1)", script("onUnread"))
        // Marking read finishes in the background; the unread count is polled until it drops to 0.
        page.updateMessageState("$chat")
        waitFor("read") { call { MessageClient.getAllMessageUnRead() } == 0 }
        call { MessageClient.startWebSocket(0, "") }
        page.sendMessageText("$chat", "hi bob", "onSent")
        assertTrue(script("onSent").contains("\"content\":\"hi bob\""))
        // Long.MAX_VALUE as the bound lets the page of up to 10 messages include the one just
        // sent.
        page.queryMessageList("$chat", "${Long.MAX_VALUE}", 10, "onPage")
        assertTrue(script("onPage").contains("hi bob"))
        // The ascending query from 0 reaches the oldest message, hello.
        page.queryMessageListAsc("$chat", "0", 10, "onAsc")
        assertTrue(script("onAsc").contains("hello"))
        page.queryChatHistory("$chat", "hi", "onHistory")
        val history = script("onHistory")
        // The search for hi matches hi bob but not hello, which has no hi in it.
        assertTrue(history.contains("hi bob") && !history.contains("hello"))
        val photo = File(app.cacheDir, "chat.jpg").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        page.uploadFile("[\"local://${photo.absolutePath}\"]", "onFiles")
        assertTrue(script("onFiles").contains("\"src\""))
        page.clearMessage("$chat")
        // Clearing is polled until the local query for the topic returns null or no rows.
        waitFor("cleared") { call { MessageClient.queryMessageList(chat, Long.MAX_VALUE, 10) }.isNullOrEmpty() }
    }
}
