package common.core.metrics.performance.checker

/**
 * One measurement that puts its results into the performance report.
 */
interface PerformanceChecker
