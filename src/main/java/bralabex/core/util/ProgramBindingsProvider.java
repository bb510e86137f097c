package bralabex.core.util;

import java.util.Map;

/**
 * Supplies name-to-value maps, either the default set or one chosen by a key.
 */
public interface ProgramBindingsProvider
{
	/**
	 * 环境参数的默认缺省名
	 */
	String KEY_BINDINGS = "bindings";

	/**
	 * 获取默认的参数绑定
	 * @return
	 */
	Map<String, Object> getBindings();

	/**
	 * 根据指定对象获取参数绑定
	 * @param key 参数对象
	 * @return
	 */
	Map<String, Object> getBindings(Object key);
}
