package com.bravalin;

import com.obs.services.ObsClient;
import com.obs.services.model.DownloadFileRequest;

import java.io.IOException;

/**
 * Downloads objects from the OBS bucket that holds the game packages.
 */
public class OBSService {
    /** Settings: the bucket's endpoint and the keys that may read it. */
    public static String endpoint = "https://obs.region.example";
    public static String accessKey = "your-access-key";
    public static String secretKey = "your-secret-key";
    /** Parts of this size are fetched one after another, so a closed client stops the transfer. */
    public static long partSize = 1024 * 1024;

    public interface ConnetBack {
        void call(ObsClient client) throws InterruptedException;
    }

    public interface Callback {
        void call(double averageSpeed, int percentage) throws InterruptedException;
    }

    /**
     * A new client for each call. connetBack gets it before the transfer starts, so a caller can
     * keep it and close it to stop the download. The client is closed at the end, whether the
     * download succeeds or fails.
     */
    public static void Download(String bucket, String key, String localPath, ConnetBack connetBack, Callback callback) throws IOException, InterruptedException {
        ObsClient client = new ObsClient(accessKey, secretKey, endpoint);
        try {
            connetBack.call(client);
            // One task, so parts come in order as partSize's note relies on; checkpointing is off.
            DownloadFileRequest request = new DownloadFileRequest(bucket, key, localPath, partSize, 1, false);
            request.setProgressListener(status -> {
                try {
                    callback.call(status.getAverageSpeed(), status.getTransferPercentage());
                } catch (InterruptedException e) {
                    // The listener can't throw InterruptedException, so the interrupt flag is set
                    // again instead.
                    Thread.currentThread().interrupt();
                }
            });
            client.downloadFile(request);
        } finally {
            client.close();
        }
    }
}
