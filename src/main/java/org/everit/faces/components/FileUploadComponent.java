/*
 * A JSF naming-container component that decodes three kinds of partial requests aimed at it,
 * checked in order: an upload, signalled by a list of UploadedFile in the request map, then a
 * delete id, then a download id; any other request gets standard decoding. Accepted files are kept
 * in the list bound through the "value" expression, which getUploadedFiles creates lazily. The
 * download and delete URLs built by createDefaultResult carry the file's hash code, which
 * getUploadedFileById matches back to a file. On upload, a FileUploadEvent is broadcast, files
 * with unsuccessful results are dropped, and a JSON array describing the rest is written straight
 * to the response.
 */
package org.everit.faces.components;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.el.ELContext;
import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.application.ViewHandler;
import javax.faces.component.UIComponent;
import javax.faces.component.UIForm;
import javax.faces.component.UINamingContainer;
import javax.faces.component.behavior.ClientBehavior;
import javax.faces.component.behavior.ClientBehaviorContext;
import javax.faces.component.behavior.ClientBehaviorHolder;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.context.PartialViewContext;
import javax.faces.event.PhaseId;

public class FileUploadComponent extends UINamingContainer implements ClientBehaviorHolder {

	/**
	 * Request parameter names: PARAM_FILE_UPLOAD is set by getFileUploadURL, and the download and
	 * delete ids are put in URLs by createDefaultResult and read back in decode.
	 */
	public static final String PARAM_FILE_UPLOAD = "org.everit.faces.fileupload";
	public static final String PARAM_FILE_UPLOAD_DOWNLOAD_ID = "org.everit.faces.fileupload.downloadId";
	public static final String PARAM_FILE_UPLOAD_DELETE_ID = "org.everit.faces.fileupload.deleteId";
	public static final String PARAM_SOURCE = "javax.faces.source";
	public static final String PARAM_AJAX = "javax.faces.partial.ajax";

	/**
	 * Request-map key under which decode expects the List of UploadedFile for the current upload
	 * request.
	 */
	public static final String REQUEST_ATTR_UPLOADFILE_LIST = "org.everit.faces.components.UploadFile.list";

	/**
	 * Builds the result for one file. Each URL targets this view, sends the enclosing form's
	 * client id as a parameter with itself as value, names this component as partial execute
	 * target and source, and carries the file's hash code as id. Example: action URL "/p.xhtml",
	 * form "f", component "f:u" and hash 42 give
	 * "/p.xhtml?f=f&javax.faces.partial.execute=f:u&javax.faces.source=f:u&org.everit.faces.fileupload.downloadId=42".
	 */
	public ResultOfUploadedFile createDefaultResult(FacesContext context, ViewHandler viewHandler, String viewId, UploadedFile uploadedFile) {
		String downloadURL = viewHandler.getActionURL(context, viewId);
		// Uses '&' when the action URL already has a query string, otherwise starts one with '?'.
		char paramSeparator = '?';
		if (downloadURL.indexOf('?') >= 0) {
			paramSeparator = '&';
		}
		// Requires a UIForm ancestor, because findForm returns null when there is none.
		UIForm form = findForm();
		String formClientId = form.getClientId();
		downloadURL = downloadURL + paramSeparator
				+ formClientId + "=" + formClientId + "&" + PartialViewContext.PARTIAL_EXECUTE_PARAM_NAME + "=" + getClientId()
				+ '&' + PARAM_SOURCE + "=" + getClientId()
				+ '&' + PARAM_FILE_UPLOAD_DOWNLOAD_ID + "=" + uploadedFile.hashCode();
		downloadURL = context.getExternalContext().encodePartialActionURL(downloadURL);

		String deleteURL = viewHandler.getActionURL(context, viewId);
		paramSeparator = '?';
		if (deleteURL.indexOf('?') >= 0) {
			paramSeparator = '&';
		}
		deleteURL = deleteURL + paramSeparator
				+ formClientId + "=" + formClientId
				+ "&" + PartialViewContext.PARTIAL_EXECUTE_PARAM_NAME + "=" + getClientId()
				+ '&' + PARAM_SOURCE + "=" + getClientId()
				+ '&' + PARAM_FILE_UPLOAD_DELETE_ID + "=" + uploadedFile.hashCode();
		deleteURL = context.getExternalContext().encodePartialActionURL(deleteURL);

		String name = uploadedFile.getName();
		long size = uploadedFile.getSize();
		String thumbnailURL = "";
		return new ResultOfUploadedFile(name, size, downloadURL, thumbnailURL, deleteURL);
	}

	/**
	 * Maps each file to its default result; lookups in decode go through UploadedFile's equals and
	 * hashCode.
	 */
	public Map<UploadedFile, ResultOfUploadedFile> createDefaultReults(FacesContext context, ViewHandler viewHandler, String viewId,
			List<UploadedFile> uploadedFiles) {
		Map<UploadedFile, ResultOfUploadedFile> results = new HashMap<UploadedFile, ResultOfUploadedFile>();
		for (UploadedFile uf : uploadedFiles) {
			results.put(uf, createDefaultResult(context, viewHandler, viewId, uf));
		}

		return results;
	}

	@Override
	public void decode(FacesContext context) {
		ExternalContext ec = context.getExternalContext();

		ViewHandler viewHandler = context.getApplication().getViewHandler();
		String viewId = context.getViewRoot().getViewId();
		// An upload list in the request map takes precedence over a delete id, and a delete id
		// over a download id.
		Object uploadFileList = ec.getRequestMap().get(REQUEST_ATTR_UPLOADFILE_LIST);
		Map<String, String> requestParameterMap = ec.getRequestParameterMap();
		String deleteFileId = requestParameterMap.get(PARAM_FILE_UPLOAD_DELETE_ID);
		String downloadFileId = requestParameterMap.get(PARAM_FILE_UPLOAD_DOWNLOAD_ID);
		if (uploadFileList != null) {
			@SuppressWarnings("unchecked")
			List<UploadedFile> uploadFiles = (List<UploadedFile>) uploadFileList;
			// An empty list raises no event and writes no response, so the lifecycle goes on
			// normally.
			if (uploadFiles.size() > 0) {
				// Listeners see an unmodifiable view of the files, but the result map is passed as
				// is, and decode reads back whatever it holds after the broadcast.
				FileUploadEvent fileUploadEvent = new FileUploadEvent(this, Collections.unmodifiableList(uploadFiles),
						createDefaultReults(context, viewHandler, viewId, uploadFiles));
				fileUploadEvent.setPhaseId(PhaseId.APPLY_REQUEST_VALUES);
				// The optional fileUploadListener attribute is a method expression, called with
				// the event through an anonymous FileUploadListener.
				MethodExpression method = (MethodExpression) getAttributes().get("fileUploadListener");
				if (method != null) {
					addFacesListener(new FileUploadListener() {

						@Override
						public void processUploadFiles(FileUploadEvent event) {
							ELContext elContext = context.getELContext();
							method.invoke(elContext, new Object[] { event });
						}
					});
				}
				// broadcast hands the event to this component's listeners that accept it, and
				// returns after they have all run.
				broadcast(fileUploadEvent);
				Map<UploadedFile, ResultOfUploadedFile> results = fileUploadEvent.getUploadFileResults();
				// Files whose result is not successful are removed from the request's list, so
				// they are neither stored nor reported in the JSON.
				for (Map.Entry<UploadedFile, ResultOfUploadedFile> result : results.entrySet()) {
					if (!result.getValue().isSuccessful()) {
						uploadFiles.remove(result.getKey());
					}
				}

				// The remaining files are appended to the bound list, which the delete and
				// download branches later search.
				List<UploadedFile> uploadedFiles = getUploadedFiles();
				uploadedFiles.addAll(uploadFiles);

				Writer writer = null;
				try {
					writer = ec.getResponseOutputWriter();
					writer.write("[");
					for (UploadedFile uf : uploadFiles) {
						ResultOfUploadedFile rouf = results.get(uf);
						// Writes a comma before every element except the first, found by identity
						// with the list's first entry.
						writer.write(uf == uploadFiles.get(0) ? "" : ",");
						// Only the name is escaped. For example, a 5-byte file "a.txt" gives
						// {"name":"a.txt","size":"5",...} with the size as a string, followed by
						// the URLs and delete_type DELETE.
						writer.write("{\"name\":\"" + escapeJson(rouf.getName()) + "\",\"size\":\"" + rouf.getSize() + "\",\"url\":\"" + rouf.getDownloadURL()
								+ "\",\"thumbnail_url\":\"" + rouf.getThumbnailURL() + "\",\"delete_url\":\"" + rouf.getDeleteURL()
								+ "\",\"delete_type\":\"DELETE\"}");
					}
					writer.write("]");

					// responseComplete stops the lifecycle, so no view is rendered after the JSON.
					context.responseComplete();

					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		} else if (deleteFileId != null) {
			// An id that matches no stored file writes nothing, and the lifecycle continues.
			UploadedFile uf = getUploadedFileById(deleteFileId);
			if (uf != null) {
				// The file is deleted, then removed from the bound list, and the response body is
				// the id echoed back.
				uf.delete();
				List<UploadedFile> uploadedFiles = getUploadedFiles();
				uploadedFiles.remove(uf);
				try {
					Writer writer = ec.getResponseOutputWriter();
					writer.write(deleteFileId);

					context.responseComplete();

					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else if (downloadFileId != null) {
			UploadedFile uf = getUploadedFileById(downloadFileId);
			if (uf != null) {
				InputStream is = null;
				OutputStream out = null;

				try {
					is = uf.getInputStream();
					out = ec.getResponseOutputStream();
					// The content type comes from the file, nosniff stops the browser from
					// guessing another type, and the disposition makes it download.
					ec.setResponseContentType(uf.getContentType());
					ec.setResponseHeader("X-Content-Type-Options", "nosniff");
					ec.setResponseHeader("Content-Disposition", attachmentDisposition(uf.getName()));
					int read;
					// Copies in chunks of 32767 bytes until read returns -1 at end of stream.
					byte[] buffer = new byte[Short.MAX_VALUE];
					read = is.read(buffer);
					while (read >= 0) {
						out.write(buffer, 0, read);
						read = is.read(buffer);
					}

					// Reached only when the copy finished without an IOException.
					context.responseComplete();

				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Each stream is closed in its own try, so a failing close of one still lets
					// the other be closed.
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} else {
			// Requests that are none of the three are decoded as an ordinary naming container.
			super.decode(context);
		}

	}

	/**
	 * Builds a Content-Disposition header value that makes the browser download the file under its name.
	 */
	private static String attachmentDisposition(String name) throws IOException {
		// A null or empty name yields a bare "attachment" with no filename.
		if (name == null || name.isEmpty()) {
			return "attachment";
		}
		// URLEncoder turns spaces into '+', so they are replaced with %20. For example, "my
		// file.txt" becomes "attachment; filename*=UTF-8''my%20file.txt".
		return "attachment; filename*=UTF-8''" + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
	}

	/**
	 * Escapes a value for use inside a JSON string literal.
	 */
	private static String escapeJson(String value) {
		// Null passes through unchanged, and string concatenation then writes the text null.
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c == '<') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Walks up the parent chain and stops at the nearest UIForm, returning null when none is
	 * found.
	 */
	protected UIForm findForm() {
		UIForm uiForm = null;
		UIComponent currentComponent = getParent();
		while (uiForm == null && currentComponent != null) {
			if (currentComponent instanceof UIForm) {
				uiForm = (UIForm) currentComponent;
			} else {
				currentComponent = currentComponent.getParent();
			}
		}
		return uiForm;
	}

	/**
	 * Only the first behavior attached to "done" is used. With no behavior, or when its script is
	 * null, the result is the empty string.
	 */
	public String getDoneBehaviorScript() {
		FacesContext fc = FacesContext.getCurrentInstance();
		ClientBehaviorContext cbcontext = ClientBehaviorContext.createClientBehaviorContext(fc, this, "done", getClientId(fc), null);
		Map<String, List<ClientBehavior>> behaviorMap = getClientBehaviors();
		List<ClientBehavior> behaviors = behaviorMap.get("done");
		if (behaviors != null && behaviors.size() > 0) {
			ClientBehavior fuucb = behaviors.get(0);
			String script = fuucb.getScript(cbcontext);
			if (script != null) {
				return script;
			}
		}

		return "";
	}

	@Override
	public Collection<String> getEventNames() {
		// "done" is the only client behavior event this component accepts.
		return Arrays.asList("done");
	}

	@Override
	public String getFamily() {
		return UINamingContainer.COMPONENT_FAMILY;
	}

	/**
	 * Builds the URL uploads are posted to: this view, with this component as partial execute
	 * target and source and the upload flag set to true. Unlike the download and delete URLs, it
	 * does not include the form's client id.
	 */
	public String getFileUploadURL() {
		FacesContext fc = FacesContext.getCurrentInstance();
		String viewId = fc.getViewRoot().getViewId();
		String actionURL = fc.getApplication().getViewHandler().getActionURL(fc, viewId);
		char paramSeparator = '?';
		if (actionURL.indexOf('?') >= 0) {
			paramSeparator = '&';
		}
		actionURL = actionURL + paramSeparator
				+ PartialViewContext.PARTIAL_EXECUTE_PARAM_NAME + "=" + getClientId()
				+ '&' + PARAM_SOURCE + "=" + getClientId()
				+ '&' + PARAM_FILE_UPLOAD + "=" + "true";
		actionURL = fc.getExternalContext().encodePartialActionURL(actionURL);

		return actionURL;
	}

	/**
	 * Looks up an uploaded file by the id used in the download and delete URLs, which is its hash code.
	 */
	public UploadedFile getUploadedFileById(String uploadedFileid) {
		UploadedFile result = null;
		List<UploadedFile> uploadedFiles = getUploadedFiles();
		Iterator<UploadedFile> ufIterator = uploadedFiles.iterator();
		while (ufIterator.hasNext() && result == null) {
			UploadedFile uf = ufIterator.next();
			if (String.valueOf(uf.hashCode()).equals(uploadedFileid)) {
				result = uf;
			}
		}

		return result;
	}

	@SuppressWarnings("unchecked")
	public List<UploadedFile> getUploadedFiles() {
		FacesContext fc = FacesContext.getCurrentInstance();
		ELContext elContext = fc.getELContext();
		ValueExpression uploadedFilesValueExpression = getValueExpression("value");
		List<UploadedFile> uploadedFiles = (List<UploadedFile>) uploadedFilesValueExpression.getValue(elContext);
		if (uploadedFiles == null) {
			uploadedFiles = new ArrayList<UploadedFile>();
			uploadedFilesValueExpression.setValue(elContext, uploadedFiles);
		}
		return uploadedFiles;
	}

	/**
	 * Replaces the bound list by writing through the same "value" expression.
	 */
	public void setUploadedFiles(List<UploadedFile> uploadedFiles) {
		FacesContext fc = FacesContext.getCurrentInstance();
		ELContext elContext = fc.getELContext();
		ValueExpression uploadedFilesValueExpression = getValueExpression("value");
		uploadedFilesValueExpression.setValue(elContext, uploadedFiles);
	}
}
