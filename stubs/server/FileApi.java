/*
 * The school server stand-in's file upload: /uploadFile takes the multipart part "files", keeps
 * its bytes in memory and answers ["<address>"]; the file is then served back at that address.
 */
import java.util.Map;

public class FileApi {

	final Store s;
	Map<String, SchoolServer.Handler> routes;
	private int next = 1;

	FileApi(Store store) {
		this.s = store;
	}

	void register(Map<String, SchoolServer.Handler> routes) {
		this.routes = routes;
		routes.put("/uploadFile", this::upload);
	}

	Object upload(SchoolServer.Request r) {
		final byte[] bytes = r.files.get("files");
		if (bytes == null) {
			return Store.result(-1, "没有上传的文件");
		}
		String name = r.fileNames.get("files");
		String ext = name != null && name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : "";
		String path = "/files/" + (next++) + ext;
		routes.put(path, req -> bytes);
		System.out.println("uploaded " + bytes.length + " bytes to " + path);
		return "[\"http://school-portal.example/app" + path + "\"]";
	}
}
