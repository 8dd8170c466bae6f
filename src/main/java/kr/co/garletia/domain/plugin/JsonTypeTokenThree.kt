package kr.co.garletia.domain.plugin

import app.auth.MemberInfo

import json.TypeHolder

/**
 * Another TypeHolder subclass bound to MemberInfo, with no added members.
 */
class JsonTypeTokenThree: TypeHolder<MemberInfo>()
