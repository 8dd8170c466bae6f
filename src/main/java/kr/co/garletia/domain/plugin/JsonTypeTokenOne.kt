package kr.co.garletia.domain.plugin

import app.auth.MemberInfo

import json.TypeHolder

// captures the generic type argument
class JsonTypeTokenOne: TypeHolder<MemberInfo>()
