package kr.co.garletia.domain.plugin

import app.auth.MemberInfo

import json.TypeHolder

/**
 * Fixes TypeHolder's type argument to MemberInfo, as JsonTypeTokenOne does.
 */
class JsonTypeTokenTwo: TypeHolder<MemberInfo>()
