/*
 * Checks the fields declared directly on a model object's class that carry ValidateField, stopping
 * at the first failure with a PlatformException whose message comes from the annotation's
 * ExceptionStrArray. Messages are used in order: the first belongs to the null-or-empty check when
 * it is enabled, then one goes to each RegexStrArray entry. For example, messages
 * {"required","digits only"} with the check on and regex "\\d+" give "required" for null or "  "
 * and "digits only" for "12a".
 */
package com.mobile.mes.util;

import com.mobile.mes.annotation.ValidateField;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字段验证类，用于验证Model中字段的规则正确性，验证规则中首次出现的错误信息将被抛出
 */
public class ValidateUtil {

	public static void ValidateColumn(Object obj) throws Exception {
		Class cls = obj.getClass();
		// 如果是数组则抛出异常
		if (cls.isArray()) {
			throw new Exception("obj类型不是Model");
		}

		// 获取Model中的字段
		Field[] fields = cls.getDeclaredFields();

		// 遍历Model中的所有字段
		for (Field field : fields) {
			// 如果字段有注解
			if (field.isAnnotationPresent(ValidateField.class)) {
				field.setAccessible(true); // 设置字段可以访问，才能得到值
				ValidateField v = field.getAnnotation(ValidateField.class); // 获取注解

				//如果注解中的检验错误信息数组不可用，则抛出异常
				if (v.ExceptionStrArray() == null
						|| v.ExceptionStrArray().length == 0) {
					throw new Exception("ExceptionStr数组为空");
				}
				
				//将字符串数组放入Queue中，方便调用
				Queue<String> queue = new LinkedList<String>();
				queue.addAll(Arrays.asList(v.ExceptionStrArray()));

				//得到该字段的值
				Object fieldObj = field.get(obj);

				// 非空及非null判断
				if (v.ValidateNullOrEmpty()) {
					if (fieldObj == null || fieldObj.toString().trim().length() == 0) {
						throw new PlatformException(queue.poll());
					} else {
						queue.poll();
					}
				}

				// 正则表达式验证
				for (String regexStr : v.RegexStrArray()) {
					if (regexStr != null && regexStr.trim().length() != 0) {
						Pattern p = Pattern.compile(regexStr);
						// With the null check off, a null value is matched as an empty string.
						Matcher m = p.matcher(fieldObj == null ? "" : fieldObj.toString());
						// matches() requires the whole string to fit the pattern, so "12a" fails
						// "\\d+".
						if (!m.matches()) {
							throw new PlatformException(queue.poll());
						}
					}
					// A message is consumed even for a blank regex, which keeps each message
					// aligned with its regex position; if the messages run out, poll yields null
					// and the exception carries no message.
					queue.poll();
				}
			}
		}
	}
}
