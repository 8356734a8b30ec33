/*
 * The school server stand-in's file store: /uploadFile keeps the uploaded file (multipart part
 * "files") in memory and answers a JSON array with the stored file's address; the file is then
 * served back at that address.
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
		final byte[] file = r.files.get("files");
		if (file == null) {
			return Store.result(-1, "请选择要上传的文件");
		}
		String name = r.fileNames.get("files");
		String stored = "f" + next++ + (name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.')));
		routes.put("/files/" + stored, x -> file);
		System.out.println("upload " + r.get("busiCode") + ": " + stored + " (" + file.length + " bytes)");
		return "[\"http://school-portal.example/app/files/" + stored + "\"]";
	}
}
