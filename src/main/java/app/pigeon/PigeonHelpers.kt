/*
 * Names under which the generated APIs and data classes reach the shared helpers: each one is
 * DeepEquals (deepEquals, wrapError, wrapResult) or one of the pass-through codecs.
 */
package app.pigeon

typealias PigeonErrorHelper = DeepEquals
typealias MessageEqualityHelper = DeepEquals
typealias ExperimentEquality = DeepEquals
typealias AppBlockingResultWrapper = DeepEquals
typealias AppBlockingPigeonUtils = DeepEquals
typealias ScheduleDeepEquals = DeepEquals
typealias CysaRioPigeonUtils = DeepEquals
typealias LogEntryDeepEquals = DeepEquals
typealias MessageCodec5 = DeepEquals
typealias HealthConnectPigeonUtils = DeepEquals
typealias HealthDataPigeonUtils = DeepEquals
typealias HealthKitPigeonUtils = DeepEquals
typealias HealthKitDeepEquals = DeepEquals
typealias IosHealthKitPigeonUtils = DeepEquals
internal typealias PigeonUtils4 = PigeonUtils

typealias PassthroughMessageCodec = PigeonMessageCodec
typealias PigeonMessageCodec3 = PigeonMessageCodec2
