package kr.co.garletia.domain.plugin

import app.auth.MemberInfo

import json.TypeHolder

/**
 * Same MemberInfo binding as the other JsonTypeToken classes.
 */
class JsonTypeTokenFour: TypeHolder<MemberInfo>()
