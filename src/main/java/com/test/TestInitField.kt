/*
 * Fixes recordType to the constructor's type on the first call, using -1 to mean unset.
 */
package com.test

import timber.log.Timber

class TestInitField(private val type:Int) {
    private var recordType:Int? = -1
    fun getRecordType():Int?{
        Timber.i("HWRecord $type ," +recordType)
        if(recordType == -1){
            recordType = type
        }
        return recordType
    }
}
