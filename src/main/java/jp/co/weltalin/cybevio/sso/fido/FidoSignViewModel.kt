/*
 * Runs a FIDO2 sign-in in two phases that share the same cookies and clientId.
 * getSignPendingIntent checks for a platform authenticator, gets a session and assertion options
 * through FidoRepository, and turns them into a PendingIntent from the Fido2 API client, published
 * on pendingIntentData. The caller launches that intent and passes the result code and Intent to
 * sign. sign reads the authenticator's reply, sends the assertion to the server through
 * handleSuccessResponse, and publishes the returned Uri or a mapped FidoSignError on uriData. Each
 * run first calls reset on its LiveData and then posts exactly one success or error.
 */
package jp.co.weltalin.cybevio.sso.fido

import android.app.Activity
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.android.gms.fido.Fido
import com.google.android.gms.fido.fido2.api.common.AuthenticatorErrorResponse
import com.google.android.gms.fido.fido2.api.common.ErrorCode
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialRequestOptions
import livedata.postError
import livedata.reset
import livedata.postSuccess
import jp.co.weltalin.cybevio.sso.PassportFlowType
import jp.co.weltalin.cybevio.sso.fido.request.AssertionInfo
import jp.co.weltalin.cybevio.sso.fido.request.AssertionInfoResponse
import jp.co.weltalin.cybevio.sso.fido.request.AssertionOptionsRequest
import jp.co.weltalin.cybevio.sso.fido.request.AssertionResultRequest
import jp.co.weltalin.cybevio.sso.fido.response.AssertionOptionsResponse
import jp.co.weltalin.cybevio.sso.fido.response.AssertionResultResponse
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import util.Event
import livedata.Resource
import parser.parseFidoResponse

class FidoSignViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * Every failure in getSignPendingIntent posts a FidoSignException carrying its own
     * FidoSignError, so observers can tell which step failed.
     */
    private val pendingIntentLiveData = MutableLiveData<Event<Resource<PendingIntent>>>()
    val pendingIntentData: LiveData<Event<Resource<PendingIntent>>> = pendingIntentLiveData

    /**
     * Gets the outcome of sign: the Uri returned by the server, or a FidoSignException.
     */
    private val uriLiveData = MutableLiveData<Event<Resource<Uri>>>()
    val uriData: LiveData<Event<Resource<Uri>>> = uriLiveData

    /**
     * Steps run in a fixed order and the first failure posts its error and stops the coroutine.
     * For example, a device without a platform authenticator reports NOT_AVAILABLE_ERROR even when
     * idTokenHint is null.
     */
    fun getSignPendingIntent(
        context: Context,
        idTokenHint: String?,
        cookies: String?,
        clientId: String,
        serviceUrl: String?
    ) {
        viewModelScope.launch {
            pendingIntentLiveData.reset()

            val client = Fido.getFido2ApiClient(context)
            // If the availability check throws, it counts as unsupported and ends up as
            // NOT_AVAILABLE_ERROR rather than a separate error.
            val supported = try {
                client.isUserVerifyingPlatformAuthenticatorAvailable.await()
            } catch (e: Throwable) {
                false
            }
            if (!supported) {
                pendingIntentLiveData.postError(FidoSignException(FidoSignError.NOT_AVAILABLE_ERROR))
                return@launch
            }

            // Both the token hint and the cookies are needed below: the session fetch uses both,
            // and the options fetch sends the cookies.
            if (idTokenHint == null || cookies == null) {
                pendingIntentLiveData.postError(FidoSignException(FidoSignError.NOT_LOGGED_IN_ERROR))
                return@launch
            }

            // The session is fetched for the AUTH flow and then sent with clientId as ckey in the
            // options request.
            val session: String = try {
                FidoRepository.fetchSession(idTokenHint, PassportFlowType.AUTH, serviceUrl, cookies)
            } catch (e: Throwable) {
                pendingIntentLiveData.postError(FidoSignException(FidoSignError.FETCH_SESSION_ERROR))
                return@launch
            }

            val assertionOptionsRequest = AssertionOptionsRequest(session = session, ckey = clientId)
            val response: AssertionOptionsResponse = try {
                FidoRepository.fetchAssertionOptions(assertionOptionsRequest, cookies)
            } catch (e: Throwable) {
                pendingIntentLiveData.postError(FidoSignException(FidoSignError.FETCH_ASSERTION_OPTIONS_ERROR))
                return@launch
            }

            // The status string is compared with the raw codes. "P9001" falls through to the next
            // checks, two known failure codes get their own errors, and any other value, including
            // an unknown one, becomes SYSTEM_ERROR.
            when (response.status) {
                PassportStatusCode.CHALLENGE_CREATE_OK.raw -> {
                }

                PassportStatusCode.F_INVALID_COOKIE.raw -> {
                    pendingIntentLiveData.postError(FidoSignException(FidoSignError.INVALID_COOKIE_ERROR))
                    return@launch
                }

                PassportStatusCode.F_ANTISM_OVER_LIMIT.raw -> {
                    pendingIntentLiveData.postError(FidoSignException(FidoSignError.LIMIT_ANTISM_OVER_ERROR))
                    return@launch
                }

                else -> {
                    pendingIntentLiveData.postError(FidoSignException(FidoSignError.SYSTEM_ERROR))
                    return@launch
                }
            }

            // A null or empty allowCredentials list is treated as no registered key and stops the
            // flow before the options are converted.
            if (response.allowCredentials.isNullOrEmpty()) {
                pendingIntentLiveData.postError(FidoSignException(FidoSignError.NOT_FOUND_KEYID_ERROR))
                return@launch
            }

            val requestOptions: PublicKeyCredentialRequestOptions = try {
                response.toRequestOptions()
            } catch (e: Throwable) {
                pendingIntentLiveData.postError(FidoSignException(FidoSignError.PARSE_ASSERTION_OPTIONS_ERROR))
                return@launch
            }

            // This awaits the Task from the Fido2 client. Any failure there is reported as
            // ISSUE_PENDING_INTENT_ERROR.
            val signedPendingIntent: PendingIntent = try {
                client.getSignPendingIntent(requestOptions).await()
            } catch (e: Throwable) {
                pendingIntentLiveData.postError(FidoSignException(FidoSignError.ISSUE_PENDING_INTENT_ERROR))
                return@launch
            }

            pendingIntentLiveData.postSuccess(signedPendingIntent)
        }
    }

    /**
     * Takes the result of the activity started with the PendingIntent from getSignPendingIntent.
     * The clientId should match the one used there.
     */
    fun sign(
        cookies: String?,
        resultCode: Int,
        data: Intent?,
        clientId: String
    ) {
        viewModelScope.launch {
            uriLiveData.reset()

            if (cookies == null) {
                uriLiveData.postError(FidoSignException(FidoSignError.NOT_LOGGED_IN_ERROR))
                return@launch
            }

            // Cancellation is checked before the Intent. A cancelled result with null data
            // therefore reports SIGN_RESULT_CANCELED, not SYSTEM_ERROR.
            if (resultCode == Activity.RESULT_CANCELED) {
                uriLiveData.postError(FidoSignException(FidoSignError.SIGN_RESULT_CANCELED))
                return@launch
            }

            if (data == null) {
                uriLiveData.postError(FidoSignException(FidoSignError.SYSTEM_ERROR))
                return@launch
            }

            // The response extra is checked first, so an Intent carrying both extras is handled as
            // a success response.
            val authenticatorResponseType = when {
                data.hasExtra("FIDO2_RESPONSE_EXTRA") -> {
                    AuthenticatorResponseType.RESPONSE
                }

                data.hasExtra("FIDO2_ERROR_EXTRA") -> {
                    AuthenticatorResponseType.ERROR
                }

                else -> AuthenticatorResponseType.UNDEFINED
            }

            when (authenticatorResponseType) {
                AuthenticatorResponseType.RESPONSE -> {
                    // handleSuccessResponse throws an error that is already mapped, and it is
                    // posted unchanged so its specific FidoSignError reaches observers.
                    val assertionResult = try {
                        handleSuccessResponse(cookies, clientId, data)
                    } catch (e: Throwable) {
                        uriLiveData.postError(e)
                        return@launch
                    }
                    uriLiveData.postSuccess(assertionResult)
                }

                AuthenticatorResponseType.ERROR -> {
                    val error: FidoSignError = try {
                        // If the extra is missing, the !! throws. That error and any failure to
                        // deserialize are both caught below as SYSTEM_ERROR.
                        val responseByte = data.getByteArrayExtra("FIDO2_ERROR_EXTRA")
                        val response: AuthenticatorErrorResponse = AuthenticatorErrorResponse.deserializeFromBytes(responseByte!!)
                        when (response.errorCode) {
                            ErrorCode.NOT_ALLOWED_ERR -> {
                                // This message is treated as a cancel by the user
                                when (response.errorMessage) {
                                    "None of the allowed credentials can be authenticated" -> {
                                        FidoSignError.SIGN_CANCEL_ERROR
                                    }

                                    else -> {
                                        // Any other message under NOT_ALLOWED_ERR, including a
                                        // null message, is reported as not allowed instead of as a
                                        // cancel.
                                        FidoSignError.SIGN_NOT_ALLOWED_ERROR
                                    }
                                }
                            }

                            ErrorCode.TIMEOUT_ERR -> {
                                FidoSignError.SIGN_TIMEOUT_ERROR
                            }

                            ErrorCode.CONSTRAINT_ERR -> {
                                FidoSignError.SIGN_CONSTRAINT_ERROR
                            }

                            else -> {
                                // Error codes other than the three matched here all collapse into
                                // SYSTEM_ERROR.
                                FidoSignError.SYSTEM_ERROR
                            }
                        }
                    } catch (e: Throwable) {
                        FidoSignError.SYSTEM_ERROR
                    }

                    uriLiveData.postError(FidoSignException(error))
                }

                AuthenticatorResponseType.UNDEFINED -> {
                    uriLiveData.postError(FidoSignException(FidoSignError.SYSTEM_ERROR))
                }
            }
        }
    }

    /**
     * Turns a successful authenticator reply into the redirect Uri, or throws a FidoSignException
     * with a specific FidoSignError that sign posts unchanged.
     */
    private suspend fun handleSuccessResponse(
        cookies: String,
        clientId: String,
        data: Intent
    ): Uri {
        // If the authenticator payload cannot be parsed, the cause is replaced by a generic
        // SYSTEM_ERROR.
        val base64AssertionInfo = try {
            data.parseFidoResponse()
        } catch (e: Throwable) {
            throw FidoSignException(FidoSignError.SYSTEM_ERROR)
        }

        // The parsed keyId becomes the credential id. The three response fields are copied across
        // as they are, and ckey gets the same clientId used for the options request.
        val assertionResultRequest = AssertionResultRequest(
            assertionInfo = AssertionInfo(
                id = base64AssertionInfo.keyId,
                response = AssertionInfoResponse(
                    clientDataJSON = base64AssertionInfo.clientDataJSON,
                    authenticatorData = base64AssertionInfo.authenticatorData,
                    signature = base64AssertionInfo.signature
                )
            ),
            ckey = clientId
        )
        val assertionResultResponse: AssertionResultResponse = try {
            FidoRepository.requestAssertionResult(assertionResultRequest, cookies)
        } catch (e: Throwable) {
            throw FidoSignException(FidoSignError.REQUEST_ASSERTION_RESULT_ERROR)
        }

        // Only the browser-auth-OK status yields a result, built from the response url. The cookie
        // and limit statuses map to the same errors as in the options step, and every other status
        // throws SYSTEM_ERROR.
        when (assertionResultResponse.status) {
            PassportStatusCode.B_BROWSER_AUTH_OK.raw -> {
                return Uri.parse(assertionResultResponse.url)
            }

            PassportStatusCode.F_INVALID_COOKIE.raw -> {
                throw FidoSignException(FidoSignError.INVALID_COOKIE_ERROR)
            }

            PassportStatusCode.F_ANTISM_OVER_LIMIT.raw -> {
                throw FidoSignException(FidoSignError.LIMIT_ANTISM_OVER_ERROR)
            }

            else -> {
                throw FidoSignException(FidoSignError.SYSTEM_ERROR)
            }
        }
    }

    companion object {
        /**
         * The raw strings are matched exactly against the status field of both server responses. A
         * code not listed here is always handled as a system error.
         */
        enum class PassportStatusCode(val raw: String) {
            CHALLENGE_CREATE_OK("P9001"),
            B_BROWSER_AUTH_OK("P9023"),
            F_INVALID_COOKIE("P1253"),
            F_ANTISM_OVER_LIMIT("P2000"),
        }
    }
}
