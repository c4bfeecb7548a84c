/*
 * Carries an id, topic id and title, with optional phone and company id.
 */
package com.lanrolor.holosens.op.vo

class Query(val topicId: Long,
            val id: Long,
            val title: String,
            val phone: String?,
            val companyId: Long?
)
