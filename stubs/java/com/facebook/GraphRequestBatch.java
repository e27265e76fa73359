// Stand-in for the Facebook SDK (sign-in and social are not rebuilt here).
package com.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * Each request runs on its own here, while the SDK sends the batch as one call.
 */
public class GraphRequestBatch {
    private final List<GraphRequest> requests = new ArrayList<GraphRequest>();

    public boolean add(GraphRequest request) {
        return requests.add(request);
    }

    public void executeAsync() {
        for (GraphRequest request : requests) {
            request.executeAsync();
        }
    }
}
