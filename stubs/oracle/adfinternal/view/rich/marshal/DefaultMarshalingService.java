/* Stand-in for the ADF Faces client/server value marshaling service (Oracle ADF Faces internal), which no public registry serves: a plain working replacement so the plug-in and its example run. */
package oracle.adfinternal.view.rich.marshal;

import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.IOException;

public final class DefaultMarshalingService {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private DefaultMarshalingService() {
    }

    public static Object unmarshalValue(String encoded) throws IOException {
        return MAPPER.readValue(encoded, Object.class);
    }
}
