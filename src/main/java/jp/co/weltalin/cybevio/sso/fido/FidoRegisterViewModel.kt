/*
 * Drives FIDO2 credential registration for the sign-in flow in two calls that must run in order.
 * getRegisterPendingIntent checks that a user-verifying platform authenticator exists, fetches a
 * session ID and attestation options from FidoRepository, and posts a PendingIntent that the
 * caller launches to show the platform create() prompt. register then takes that activity's result
 * and either maps an authenticator error onto a FidoRegisterError or sends the attestation back
 * through handleSuccessResponse and posts the Uri it returns. The session ID from the first call
 * is kept in sessionId and attached to authenticator errors in the second. Every outcome reaches
 * the UI only as a success or error posted to one of two LiveData streams.
 */
package jp.co.weltalin.cybevio.sso.fido

import android.app.Activity
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Base64
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.android.gms.fido.Fido
import com.google.android.gms.fido.fido2.api.common.AuthenticatorAttestationResponse
import com.google.android.gms.fido.fido2.api.common.AuthenticatorErrorResponse
import com.google.android.gms.fido.fido2.api.common.ErrorCode
import jp.co.weltalin.cybevio.data.util.DataUtils
import jp.co.weltalin.cybevio.sso.PassportFlowType
import jp.co.weltalin.cybevio.sso.fido.request.AttestationOptionsRequest
import jp.co.weltalin.cybevio.sso.fido.request.AttestationResultRequest
import jp.co.weltalin.cybevio.sso.fido.request.CredentialInfo
import jp.co.weltalin.cybevio.sso.fido.request.CredentialInfoResponse
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import util.Event
import livedata.Resource
import livedata.postError
import livedata.postSuccess
import livedata.reset

/**
 * Holds sessionId between the two calls, so one instance must serve both the intent request and
 * the later result handling.
 */
internal class FidoRegisterViewModel(app: Application) : AndroidViewModel(app) {
    companion object {
        /**
         * Maps each server status the flow reacts to onto its raw string, which is compared with
         * response.status; any status not listed falls to a SYSTEM_ERROR branch in both calls.
         */
        enum class PassportStatusCode(val raw: String) {
            CHALLENGE_CREATE_OK("P9001"),
            B_BROWSER_REGKEY_OK("P9022"),
            B_LIMIT_OVER_REGKEY("P1000"),
            F_INVALID_COOKIE("P1253"),
            F_ANTISM_OVER_LIMIT("P2000")
        }
    }

    /**
     * Session ID for FIDO register flow
     */
    private var sessionId: String? = null

    /**
     * Result of getRegisterPendingIntent: a PendingIntent on success, or a FidoRegisterException
     * naming the step that failed.
     */
    private val pendingIntentData = MutableLiveData<Event<Resource<PendingIntent>>>()
    val pendingIntent: LiveData<Event<Resource<PendingIntent>>> = pendingIntentData

    /**
     * Result of register: the Uri returned by the server on success, or a FidoRegisterException.
     */
    private val resultUriData = MutableLiveData<Event<Resource<Uri>>>()
    val resultUri: LiveData<Event<Resource<Uri>>> = resultUriData

    /**
     * Get content for FIDO2.create() request. It requires user authentication and consent to
     * create new credential. This creation option is created from attestation options.
     *
     * get PendingIntent for registration FIDO.
     */
    fun getRegisterPendingIntent(
        context: Context,
        idTokenHint: String?,
        cookies: String?,
        clientId: String,
        serviceUrl: String?
    ) {
        // Runs in viewModelScope; each failing step posts one error and returns at once, so every
        // path posts a single result per call.
        viewModelScope.launch {
            pendingIntentData.reset()
            val fidoClient = Fido.getFido2ApiClient(context)
            // Check if FIDO2 API is available on current device or not.
            val isAvailable = try {
                // A failed availability check is treated like an absent authenticator, so any
                // exception here ends in NOT_AVAILABLE_ERROR instead of escaping the coroutine.
                fidoClient.isUserVerifyingPlatformAuthenticatorAvailable.await()
            } catch (ex: Throwable) {
                false
            }
            if (!isAvailable) {
                pendingIntentData.postError(FidoRegisterException(FidoRegisterError.NOT_AVAILABLE_ERROR))
                return@launch
            }
            // Both the ID token hint and the cookies are needed to open a session; if either is
            // null the user is treated as not logged in and no network call is made.
            if (idTokenHint != null && cookies != null) {
                // Issue session ID for register FIDO
                try {
                    // Stored on the ViewModel rather than kept local because register later
                    // attaches it to authenticator errors.
                    sessionId = FidoRepository.fetchSession(
                        idTokenHint,
                        PassportFlowType.REG,
                        serviceUrl,
                        cookies,
                    )
                } catch (ex: Throwable) {
                    pendingIntentData.postError(FidoRegisterException(FidoRegisterError.FETCH_SESSION_ERROR))
                    return@launch
                }
                // Generate attestation options which is required to make FIDO2.create() request.
                val request = AttestationOptionsRequest(session = sessionId!!, ckey = clientId)
                // A thrown failure of this request maps to FETCH_ATTESTATION_OPTIONS_ERROR, kept
                // apart from the status checks that follow a reply.
                val response = try {
                    FidoRepository.fetchAttestationOptions(request, cookies)
                } catch (ex: Throwable) {
                    pendingIntentData.postError(FidoRegisterException(FidoRegisterError.FETCH_ATTESTATION_OPTIONS_ERROR))
                    return@launch
                }
                // Parse response if status code is expected.
                when (response.status) {
                    // Only this status leads on to create(): a status equal to
                    // CHALLENGE_CREATE_OK.raw is converted to creation options, which the FIDO
                    // client wraps in a PendingIntent.
                    PassportStatusCode.CHALLENGE_CREATE_OK.raw -> {
                        val options = try {
                            response.toCreationOptions()
                        } catch (ex: Throwable) {
                            pendingIntentData.postError(
                                FidoRegisterException(
                                    FidoRegisterError.PARSE_ATTESTATION_OPTIONS_ERROR
                                )
                            )
                            return@launch
                        }
                        // The PendingIntent is not launched here; the caller starts it and later
                        // passes the activity result to register.
                        val pendingIntent = try {
                            fidoClient.getRegisterPendingIntent(options).await()
                        } catch (ex: Throwable) {
                            pendingIntentData.postError(
                                FidoRegisterException(
                                    FidoRegisterError.ISSUE_PENDING_INTENT_ERROR
                                )
                            )
                            return@launch
                        }
                        pendingIntentData.postSuccess(pendingIntent)
                    }
                    // This status and the next get their own error types so the UI can tell them
                    // apart from the generic SYSTEM_ERROR of the else branch.
                    PassportStatusCode.F_INVALID_COOKIE.raw -> {
                        val fidoRegisterException = FidoRegisterException(
                            FidoRegisterError.INVALID_COOKIE_ERROR
                        )
                        pendingIntentData.postError(fidoRegisterException)
                    }
                    PassportStatusCode.F_ANTISM_OVER_LIMIT.raw -> {
                        val fidoRegisterException = FidoRegisterException(
                            FidoRegisterError.LIMIT_ANTISM_OVER_ERROR
                        )
                        pendingIntentData.postError(fidoRegisterException)
                    }
                    else -> {
                        pendingIntentData.postError(FidoRegisterException(FidoRegisterError.SYSTEM_ERROR))
                    }
                }
            } else {
                pendingIntentData.postError(FidoRegisterException(FidoRegisterError.NOT_LOGGED_IN_ERROR))
            }
        }
    }

    /**
     * After create() request with creation option from attestation, handle the response based on type.
     */
    fun register(cookies: String?, resultCode: Int, data: Intent?, clientId: String) {
        // Checks run in order: missing cookies first, then a canceled result, then missing data,
        // so a canceled prompt with null data reports REGISTER_RESULT_CANCELED rather than
        // SYSTEM_ERROR.
        viewModelScope.launch {
            resultUriData.reset()
            if (cookies == null) {
                resultUriData.postError(FidoRegisterException(FidoRegisterError.NOT_LOGGED_IN_ERROR))
                return@launch
            }
            when {
                resultCode == Activity.RESULT_CANCELED -> {
                    resultUriData.postError(FidoRegisterException(FidoRegisterError.REGISTER_RESULT_CANCELED))
                }
                data == null -> {
                    resultUriData.postError(FidoRegisterException(FidoRegisterError.SYSTEM_ERROR))
                }
                else -> {
                    // The intent extras decide the branch; if both are present the response extra
                    // wins because it is tested first.
                    val fidoResponse = when {
                        // FIDO2 API Response for successful FIDO2.getRegisterPendingIntent() call.
                        data.hasExtra("FIDO2_RESPONSE_EXTRA") -> AuthenticatorResponseType.RESPONSE
                        // FIDO2 API Response for failed FIDO2.getRegisterPendingIntent() call.
                        data.hasExtra("FIDO2_ERROR_EXTRA") -> AuthenticatorResponseType.ERROR
                        else -> AuthenticatorResponseType.UNDEFINED
                    }
                    when (fidoResponse) {
                        AuthenticatorResponseType.RESPONSE -> {
                            // handleSuccessResponse throws a FidoRegisterException for each
                            // failure it maps, and onFailure posts whatever was thrown as is.
                            runCatching { handleSuccessResponse(clientId, cookies, data) }
                                .onSuccess { uri -> resultUriData.postSuccess(uri) }
                                .onFailure { ex -> resultUriData.postError(ex) }
                        }
                        AuthenticatorResponseType.ERROR -> {
                            // Any failure to read the error, including a missing extra that makes
                            // !! throw, is folded into SYSTEM_ERROR instead of crashing.
                            val fidoErrorCode = runCatching {
                                AuthenticatorErrorResponse.deserializeFromBytes(
                                    data.getByteArrayExtra("FIDO2_ERROR_EXTRA")!!
                                )
                            }.fold(
                                onSuccess = { response ->
                                    when (response.errorCode) {
                                        ErrorCode.NOT_ALLOWED_ERR -> {
                                            // NOT_ALLOWED_ERR and UNKNOWN_ERR are both split by
                                            // DataUtils.isregisterresult: when it returns true the
                                            // error is reported as REGISTER_CANCEL_ERROR,
                                            // otherwise as that code's own error.
                                            if (DataUtils.isregisterresult(response)) {
                                                FidoRegisterError.REGISTER_CANCEL_ERROR
                                            } else {
                                                FidoRegisterError.REGISTER_NOT_ALLOWED_ERROR
                                            }
                                        }
                                        ErrorCode.CONSTRAINT_ERR -> {
                                            FidoRegisterError.REGISTER_CONSTRAINT_ERROR
                                        }
                                        ErrorCode.TIMEOUT_ERR -> {
                                            FidoRegisterError.REGISTER_TIMEOUT_ERROR
                                        }
                                        ErrorCode.INVALID_STATE_ERR -> {
                                            FidoRegisterError.REGISTER_INVALID_STATE_ERROR
                                        }
                                        ErrorCode.UNKNOWN_ERR -> {
                                            // If the unknown error is for cancel by user in create() request, return REGISTER_CANCEL_ERROR
                                            if (DataUtils.isregisterresult(response)) {
                                                FidoRegisterError.REGISTER_CANCEL_ERROR
                                            } else {
                                                FidoRegisterError.UNKNOWN_ERROR
                                            }
                                        }
                                        else -> FidoRegisterError.SYSTEM_ERROR
                                    }
                                },
                                onFailure = { FidoRegisterError.SYSTEM_ERROR }
                            )
                            // Only this error path carries sessionId, which holds the value from
                            // the last successful session fetch on this ViewModel and is null if
                            // none has succeeded.
                            resultUriData.postError(FidoRegisterException(fidoErrorCode, sessionId))
                        }
                        AuthenticatorResponseType.UNDEFINED -> {
                            resultUriData.postError(FidoRegisterException(FidoRegisterError.SYSTEM_ERROR))
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the attestation from a successful create() request to the server and returns
     * the URL to open on success; any failure is thrown as [FidoRegisterException].
     */
    private suspend fun handleSuccessResponse(clientId: String, cookies: String, data: Intent): Uri {
        // Encodes as unpadded URL-safe Base64 on one line; for example a 32-byte key handle is 256
        // bits, which need 43 six-bit characters, and no '=' is appended.
        val encoder = { byteArray: ByteArray ->
            Base64.encodeToString(byteArray, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        }
        // A missing extra or bytes that fail to deserialize both become SYSTEM_ERROR.
        val attestation = try {
            AuthenticatorAttestationResponse.deserializeFromBytes(data.getByteArrayExtra("FIDO2_RESPONSE_EXTRA")!!)
                .let {
                    AuthenticatorAttestation(
                        keyId = encoder(it.keyHandle),
                        clientDataJSON = encoder(it.clientDataJSON),
                        attestationObject = encoder(it.attestationObject)
                    )
                }
        } catch (ex: Throwable) {
            throw FidoRegisterException(FidoRegisterError.SYSTEM_ERROR)
        }
        // The encoded key handle fills both id and rawId, and Build.MODEL is sent as the display
        // name for the new key.
        val request = AttestationResultRequest(
            credentialInfo = CredentialInfo(
                id = attestation.keyId,
                rawId = attestation.keyId,
                response =
                CredentialInfoResponse(
                    clientDataJSON = attestation.clientDataJSON,
                    attestationObject = attestation.attestationObject
                )
            ),
            dispName = Build.MODEL,
            ckey = clientId
        )
        // A thrown failure of the request becomes REQUEST_ATTESTATION_RESULT_ERROR; a reply with
        // an unexpected status is handled by the when below.
        val response = try {
            FidoRepository.requestAttestationResult(request, cookies)
        } catch (ex: Throwable) {
            throw FidoRegisterException(FidoRegisterError.REQUEST_ATTESTATION_RESULT_ERROR)
        }
        when (response.status) {
            // Only this status yields a result; its url field is parsed into the Uri that register
            // posts.
            PassportStatusCode.B_BROWSER_REGKEY_OK.raw -> {
                return Uri.parse(response.url)
            }
            PassportStatusCode.F_INVALID_COOKIE.raw -> {
                throw FidoRegisterException(FidoRegisterError.INVALID_COOKIE_ERROR)
            }
            // This status is checked only after registration and maps to LIMIT_OVER_ERROR, while
            // F_ANTISM_OVER_LIMIT can come back from either request.
            PassportStatusCode.B_LIMIT_OVER_REGKEY.raw -> {
                throw FidoRegisterException(FidoRegisterError.LIMIT_OVER_ERROR)
            }
            PassportStatusCode.F_ANTISM_OVER_LIMIT.raw -> {
                throw FidoRegisterException(FidoRegisterError.LIMIT_ANTISM_OVER_ERROR)
            }
            else -> {
                // Any unrecognized status, including one the options request accepts, ends as
                // SYSTEM_ERROR.
                throw FidoRegisterException(FidoRegisterError.SYSTEM_ERROR)
            }
        }
    }
}
