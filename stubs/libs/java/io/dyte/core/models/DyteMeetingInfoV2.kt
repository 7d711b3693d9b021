// Stand-in for Dyte core's DyteMeetingInfoV2 (io.dyte:core; no registry serves Dyte): how to join a meeting.
package io.dyte.core.models

class DyteMeetingInfoV2(val authToken: String, val enableAudio: Boolean, val enableVideo: Boolean)
