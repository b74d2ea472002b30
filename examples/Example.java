/*
 * Prints the results of three plugin calls: quoting a JSON array as a list, the start of the
 * current month, and a GET to the URL given as the first program argument.
 */
import com.af.plugins.CommonTools;
import com.af.plugins.DateTools;
import com.af.plugins.HttpConnectionPoolUtil;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;

/**
 * 调用示例：参数为要请求的地址
 */
public class Example {
    public static void main(String[] args) throws Exception {
        System.out.println("union: " + CommonTools.union(new JSONArray("[\"a\", \"b'c\"]")));
        System.out.println("getStartDate: " + DateTools.getStartDate(DateTools.getNow2(), "month"));
        // A null body and null headers are passed, so only the address in args[0] shapes the
        // request.
        System.out.println("request: " + HttpConnectionPoolUtil.request(args[0], null, null, new HttpGet()));
    }
}
