package core.serve.ws

/**
 * The login packet's data, sent on connect (ask 0) and on logout (ask 1).
 */
class LoginRequest {
    var appId: String = ""
    var appKey: String = ""
    var companyId: String = ""
    var deviceId: String = ""
    var deviceType: String = ""
    var nickname: String = ""
    var token: String = ""
    var username: String = ""
    var version: Int = 0
    var mobileDeviceType: Int? = null
    var notifyType: Int = 0
    var receiveAccount: String? = null
}
