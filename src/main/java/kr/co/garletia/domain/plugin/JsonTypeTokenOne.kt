package kr.co.garletia.domain.plugin

import app.auth.MemberInfo

import com.google.gson.reflect.TypeToken

// captures the generic type argument
class JsonTypeTokenOne: TypeToken<MemberInfo>()
