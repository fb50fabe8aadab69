/*
 * Names under which the generated APIs and data classes reach the shared helpers: each one is
 * DeepEquals (deepEquals, wrapError, wrapResult).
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
typealias HealthConnectPigeonUtils = DeepEquals
typealias HealthDataPigeonUtils = DeepEquals
typealias HealthKitPigeonUtils = DeepEquals
typealias HealthKitDeepEquals = DeepEquals
typealias IosHealthKitPigeonUtils = DeepEquals
