// Puts a record into the blob server stand-in (started as the README shows), reads it back, deletes another.
import java.util.*;
import org.apache.cassandra.extend.client.*;

var hosts = System.getProperty("ffs.hosts", "127.0.0.1:9160");
var client = FFSClient.getInstance(hosts, "CROV", FFSClient.BlockSize.BlockSize_1M);
client.putBlob("CROV_IMAGES", "700", "hello blob".getBytes(), Map.of("name", "greeting"));
System.out.println("read back: " + new String(client.getBlobBean("CROV_IMAGES", "700").getBlob()));
System.out.println("meta: " + client.getBlobMetaWithoutProtectedAttribute("CROV_IMAGES", "700"));
client.putBlob("CROV_IMAGES", "701", "short-lived".getBytes(), null);
client.delete("CROV_IMAGES", "701");
System.out.println("701 exists after delete: " + client.isExist("CROV_IMAGES", "701"));
FFSClient.shutdown();
/exit
