package com.lanrolor.holosens.op.webkit

import androidx.appcompat.app.AppCompatActivity

import core.common.JSON
import core.serve.client.OrganizationClient

import timber.log.Timber

suspend fun queryEmployeeInfoBody(activity: AppCompatActivity,
                              bridge: JavaScriptBridge,
                              callBack: String,
                              companyId:String,
                              phone:String)=try {
        // The employee is passed as JSON (null as undefined); on an exception the callback is
        // skipped and the error only logged.
        bridge.evaluateCallBackObj(callBack,OrganizationClient.getEmployee(companyId,phone)?.let { JSON.toJson(it) })
    } catch (e:Exception){
        Timber.e(e)
}
