/*
 * Gson type token that captures MemberInfo for generic deserialization.
 */
package kr.co.garletia.domain.plugin

import app.auth.MemberInfo

import com.google.gson.reflect.TypeToken

class JsonTypeTokenFour: TypeToken<MemberInfo>()
