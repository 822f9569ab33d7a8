package common.core.metrics.performance.profiler

/**
 * Profiles named stages of the application's work.
 */
class PerformanceProfiler
