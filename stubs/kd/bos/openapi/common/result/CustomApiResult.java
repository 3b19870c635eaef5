package kd.bos.openapi.common.result;

/** Host platform stand-in. */
public class CustomApiResult<T> {
	public String errorCode;
	public String message;
	public T data;

	public static <T> CustomApiResult<T> success(T data) {
		CustomApiResult<T> result = new CustomApiResult<>();
		result.data = data;
		return result;
	}

	public static <T> CustomApiResult<T> fail(String errorCode, String message) {
		CustomApiResult<T> result = new CustomApiResult<>();
		result.errorCode = errorCode;
		result.message = message;
		return result;
	}

	public void setData(T data) {
		this.data = data;
	}
}
