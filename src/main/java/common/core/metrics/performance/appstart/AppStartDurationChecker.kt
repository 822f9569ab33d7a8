package common.core.metrics.performance.appstart

import common.core.metrics.performance.checker.PerformanceChecker

/**
 * Measures how long the application takes to start.
 */
class AppStartDurationChecker : PerformanceChecker
