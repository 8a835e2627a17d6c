package jp.co.weltalin.cybevio.sso.fido.response

import com.google.android.gms.fido.fido2.api.common.Attachment
import fido.AttachmentSerializer
import kotlinx.serialization.Serializable

/**
 * AuthenticatorSelection
 *
 * @property authenticatorAttachment 使用する認証デバイスの種類
 * - platform：プラットフォーム認証器(指紋認証、顔認証など)
 * - cross-platform(ローミング)：USB接続や、NFCタグなど
 */
@Serializable
data class AuthenticatorSelection(
    @Serializable(with = AttachmentSerializer::class)
    val authenticatorAttachment: Attachment
)
