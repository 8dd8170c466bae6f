/*
 * Gson TypeToken subclass fixing MemberInfo as the captured type.
 */
package kr.co.garletia.domain.plugin

import app.auth.MemberInfo

import com.google.gson.reflect.TypeToken

class JsonTypeTokenThree: TypeToken<MemberInfo>()
