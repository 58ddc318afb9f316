// Plain stand-ins for the renlarix SDK's VAST model types that com.renlarix's files use; the
// verification codes are those of the VAST 4.1 verificationNotExecuted reasons.
package com.renlarix.videoplayer.model

enum class VastError { GENERAL_PLAYBACK_FAILURE }

enum class VastVerificationError(val errorCode: Int) {
    VERIFICATION_RESOURCE_REJECTED(1),
    VERIFICATION_NOT_SUPPORTED(2),
    ERROR_RESOURCE_LOADING(3)
}

class VideoSource(val localFileCacheKey: String)
