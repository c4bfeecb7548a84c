package core.common

import com.google.gson.Gson

/**
 * The one Gson shared by the app: fromJson(String, Type) and toJson(Any?).
 */
val JSON: Gson = Gson()
