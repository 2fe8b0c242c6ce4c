/* Stand-in for Umeng push's UMessage: a delivered push message holding its raw JSON. */
package com.umeng.message.entity

import org.json.JSONObject

class UMessage(val raw: JSONObject)
