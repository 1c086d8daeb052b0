/*
 * Holds one member record as a flat set of read-only fields with no behaviour of its own. Every
 * field is a nullable String that starts as an empty string, and the class takes no constructor
 * parameters, so a plain constructor call yields empty strings throughout.
 */
package com.meltatec.school.model

class JSMemberModel {

    /**
     * 个人总结分
     */
    val aMeritPoint: String? = ""
    /**
     * 育人总结分
     */
    val bMeritPoint: String? = ""
    /**
     * Even date-like and count-like fields are stored as text, so any parsing is left to callers.
     */
    val belongTo: String? = ""
    val birthDay: String? = ""
    val memberType: String? = ""

    /**
     *  聊天的成员主键
     */
    val contWxid: String? = ""


    val email: String? = ""

    /**
     * 每年的奖励积分
     */
    val gcp: String? = ""
    /**
     * Flag-like fields such as this are text, not Boolean, so callers compare strings and must
     * handle both empty and null.
     */
    val isReviewer: String? = ""
    val joinTime: String? = ""
    val loginName: String? = ""
    val memberId: String? = ""
    val memberName: String? = ""
    val memberNo: String? = ""

    /**
     * 奖励、扣分
     */
    val meritAwardPunish: String? = ""


    val mobile: String? = ""
    val mobileDisplay: String? = ""


    val mobileIsShow: String? = ""
    /**
     * name的首字母
     */
    val nameSpellHeadchar: String? = ""

    /**
     * 类似于当前成员所在的支队id
     */
    val orgId: String? = ""
    val originalCompanyId: String? = ""
    val originalDepartment: String? = ""
    val originalDepartments: String? = ""
    val originalEmployeeId: String? = ""
    val originalJoinTime: String? = ""

    /**
     * 岗位
     */
    val position: String? = ""


    val searchIndexList: String? = ""


    val sex: String? = ""

    /**
     * 状态
     */
    val status: String? = ""
    val unitIdIndex: String? = ""
    /**
     * 部门id，支队的id
     */
    val unitIds: String? = ""
    /**
     * 部门名称，支队的名称
     */
    val unitNames: String? = ""
    val unitNumbers: String? = ""
    val userId: String? = ""
    val areaCode: String? = ""
    /**
     * 证书号码
     */
    val certNo: String? = ""
    /**
     * 证书照片
     */
    val certificatePicUrl: String? = ""
    val imgUrl: String? = ""
    val orgName: String? = ""
    val place: String? = ""

    val isAcrossChat: String? = ""
    val isOpen: String? = ""
    val isOpenChat: String? = ""
    val isOrgOpen: String? = ""


    /**
     * As a val, this cannot be reassigned from Kotlin code once the instance exists.
     */
    val rewardMessageId: String? = ""
}
