package app.teacher.core.callback

/**
 * Reply to unBlockLearner: handled as BlockLearnerCallback handles blockLearner's reply.
 */
typealias UnblockLearnerCallback = BlockLearnerCallback
