package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity

import core.serve.client.OrganizationClient

import timber.log.Timber

suspend fun queryEmployeeInfo(activity: AppCompatActivity,
                              bridge: JavaScriptBridge,
                              callBack: String,
                              companyId:String,
                              phone:String)=try {
        // The employee result is passed as is, not JSON-encoded; on an exception the callback is
        // skipped and the error only logged.
        evaluateCallBackObj(bridge,callBack,OrganizationClient.getEmployee(companyId,phone))
    } catch (e:Exception){
        Timber.e(e)
}
