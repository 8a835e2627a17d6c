package kotlinx.coroutines.flow.internal

import kotlinx.coroutines.flow.FlowCollector

// Suspend block run with the operator as receiver: hands the collector over to the operator.
private suspend fun ChannelFlowOperator<Any?, Any?>.collectWithContextUndispatched(
    collector: FlowCollector<Any?>
) = h(collector)
