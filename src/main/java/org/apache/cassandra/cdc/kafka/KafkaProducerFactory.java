/*
 * Builds Kafka producers with string keys from a config map; DEFAULT passes the map straight to
 * KafkaProducer.
 */
package org.apache.cassandra.cdc.kafka;

import java.util.Map;

import org.apache.kafka.clients.producer.KafkaProducer;

@FunctionalInterface
public interface KafkaProducerFactory
{

    KafkaProducerFactory DEFAULT = (Map<String, Object> configs) -> {
        return new KafkaProducer(configs);
    };

    /**
     * The producer's value type is left open to each implementation.
     */
    KafkaProducer <String, ?> create(Map<String, Object> configs);

}
