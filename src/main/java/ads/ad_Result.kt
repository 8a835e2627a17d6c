package ads

/**
 * One ad response of the ad server, as DataUtils.parseAdResponse fills it from the response JSON.
 */
class ad_Result {
    var adUnitId: String? = null
    var adType: String? = null
    var responseCode: Int = 0
    var message: String? = null
    var requestId: String? = null
    var ads: String? = null
    var adNum: Int = 0
    var status: String? = null
    var omsdkJs: String? = null
    var mimps: List<String>? = null
    var latencyLogUrl: String? = null
}
