/*
 * Captures MemberInfo as a Gson TypeToken for reflective parsing.
 */
package kr.co.garletia.domain.plugin

import app.auth.MemberInfo

import com.google.gson.reflect.TypeToken

class JsonTypeTokenTwo: TypeToken<MemberInfo>()
