package app.auth

/**
 * Every field is a nullable String with a null default, so a partially filled record is valid and
 * numeric or date-like values such as nonmemberPwCnt or loginDate must be parsed by the reader.
 * Flags such as membersYn and etcAgreeYn1 hold text and are not Booleans. regDate and joinDate
 * both describe the join date, as do memberStatus and k7appMemberStatus the member status, and
 * nothing here keeps either pair in step.
 */
data class UserInfo(
    var userCode: String? = null,    // 회원번호
    var onlcno: String? = null,

    var id: String? = null,          // 회원 식별 아이디
    var cno: String? = null,


    var membersYn: String? = null,   // 회원전환(Y/N)
    var nonmemberPwCnt: String? = null,  // 비회원 비밀번호 오류 횟수


    var regDate: String? = null,     // 회원가입일
    var joinDate: String? = null,     // 회원가입일

    var deviceId: String? = null,    // 식별ID
    var loginDate: String? = null,   // 최종로그인 날짜
    var loginIp: String? = null,     // 최종로그인 아이피

    var memberStatus: String? = null,   // 회원 상태
    var k7appMemberStatus: String? = null,   // 회원 상태

    var cstNm: String? = null,       // 회원명
    var mblNo: String? = null,       // 회원휴대전화
    var ccoOptinSms: String? = null, // SMS(CCO_OPTIN_SMS)
    var ccoOptinSmsDtti : String? = null,  // SMS(CCO_OPTIN_SMS_DTTI)
    var ccoOptinMl: String? = null,  // 이메일(CCO_OPTIN_ML)
    var ccoOptinMlDtti: String? = null,  // 이메일(CCO_OPTIN_ML_DTTI)

    var etcAgreeYn1 :String? = null, // APP위치기반 Push 알림
    var etcAgreeDate1 :String? = null, // APP위치기반 Push 알림 받은 날짜

    var etcAgreeYn2 :String? = null, // 광고성 정보 전송(APP)
    var etcAgreeDate2 :String? = null, // 광고성 정보 전송(APP) 받은 날짜

    var etcAgreeYn4 :String? = null, // 개인(신용) 정보 제 3자 제공 동의
    var etcAgreeDate4 :String? = null, // 개인(신용) 정보 제 3자 제공 동의 받은 날짜


    var modDate: String? = null,     // 회원정보수정일
    var birthday: String? = null,    // 생일
    var autoLogin: String? = null,   // 자동로그인

    var delFlag: String? = null,

    var ciNo: String? = null,

    var statu: String? = null,
    var certDayAfte: String? = null, //인증 경과 날짜
    var sex: String? = null,
    var certDayAfter: String? = null //인증기간 만료 여부

    )
