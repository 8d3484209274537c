// Builds a producer from configs through KafkaProducerFactory.DEFAULT (no broker is needed to build one).
import java.util.*;
import org.apache.cassandra.cdc.kafka.KafkaProducerFactory;

Map<String, Object> configs = new HashMap<>();
configs.put("bootstrap.servers", "127.0.0.1:9092");
configs.put("key.serializer", "org.apache.kafka.common.serialization.StringSerializer");
configs.put("value.serializer", "org.apache.kafka.common.serialization.StringSerializer");
var producer = KafkaProducerFactory.DEFAULT.create(configs);
System.out.println("created " + producer.getClass().getSimpleName() + " for " + configs.get("bootstrap.servers"));
producer.close();
/exit
