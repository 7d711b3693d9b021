package com.galridex.reader.models

/**
 * The learner's link into the community scenes (GET user/create/scenes/url).
 */
class SceneCommunityResponse {
    var scenesUrl: String? = null
}
