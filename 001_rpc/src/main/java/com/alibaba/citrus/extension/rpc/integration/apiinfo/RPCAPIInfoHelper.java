/*
 * Builds the API documentation for one RPC method: the comment from doclet-parsed class
 * information, a URL pattern, a CSRF flag, and the MIME types and HTTP methods from
 * ResourceMapping. It also records one entry per documented parameter, with name, type, default
 * and comment, and a description of the return type. buildTypeStructure turns a type into a nested
 * description. Simple types become short names, arrays and collections become one-element arrays
 * describing the element, and maps and enums become class names. Interfaces become their names,
 * and bean classes become lists of FieldInfo, one per readable property, built recursively. A
 * per-thread set of the bean types being expanded stops endless recursion through cyclic beans.
 */
package com.alibaba.citrus.extension.rpc.integration.apiinfo;

import com.alibaba.citrus.extension.rpc.annotation.ResourceMapping;
import com.alibaba.citrus.extension.rpc.annotation.Security;
import com.alibaba.citrus.extension.rpc.databind.File;
import com.alibaba.citrus.extension.rpc.databind.JsonParam;
import com.alibaba.citrus.extension.rpc.databind.PathParam;
import com.alibaba.citrus.extension.rpc.integration.doclet.RPCAPIDocletUtil;
import com.alibaba.citrus.extension.rpc.integration.doclet.support.ClassInfo;
import com.alibaba.citrus.extension.rpc.integration.doclet.support.FieldInfo;
import com.alibaba.citrus.extension.rpc.integration.doclet.support.MethodInfo;
import com.alibaba.citrus.extension.rpc.integration.doclet.support.ParameterInfo;
import com.alibaba.citrus.extension.rpc.validation.ErrorContext;
import com.alibaba.citrus.util.StringUtil;
import com.alibaba.nonda.databind.annotation.RequestParam;
import com.alibaba.nonda.databind.annotation.RequestParams;

import java.beans.PropertyDescriptor;
import java.lang.annotation.Annotation;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.core.GenericTypeResolver;
import org.springframework.core.LocalVariableTableParameterNameDiscoverer;
import org.springframework.util.ClassUtils;
import org.springframework.util.StringUtils;

import sun.reflect.generics.reflectiveObjects.TypeVariableImpl;

/**
 * API 信息获取工具类
 *
 */
public class RPCAPIInfoHelper {
	
	static final Logger logger = LoggerFactory.getLogger(RPCAPIInfoHelper.class);
	
	/** 当前线程上正在展开的Bean类型 */
	private static final ThreadLocal<Set<Type>> EXPANDING = new ThreadLocal<Set<Type>>() {
		@Override
		protected Set<Type> initialValue() {
			return new HashSet<Type>();
		}
	};
	
	/**
	 * 获取方法API信息
	 * 
	 * @param realPath
	 * @param method
	 * @return RPCAPIInfo
	 */
	public static RPCAPIInfo getAPIInfo(String realPath, Method method) {
		
		RPCAPIInfo apiInfo = new RPCAPIInfo();
		
		// The class may have no doc information, in which case the method and its parameters get
		// no comments.
		ClassInfo classInfo = RPCAPIDocletUtil.getClassInfo(method.getDeclaringClass().getName());
		MethodInfo methodInfo = null;
		if(classInfo != null) {
			// The method is looked up by name alone.
			methodInfo = classInfo.getMethodInfo(method.getName());
		}
		if(methodInfo != null) {
			apiInfo.setComment(methodInfo.getComment());
		}
		
		Annotation[][] parameterAnnotations = method.getParameterAnnotations();
		
		Security securityAnnotation = method.getAnnotation(Security.class);
		// Unlike Security, ResourceMapping is dereferenced below with no null check, so the method
		// must carry it.
		ResourceMapping resourceMapping = method.getAnnotation(ResourceMapping.class);
		
		//获取结果对象的结构
		Object returnType = buildTypeStructure(method.getReturnType(), method.getGenericReturnType(), null);
		
		// Without a Security annotation, CSRF checking is reported as off.
		boolean checkCSRF = false;
		if (securityAnnotation != null) {
			checkCSRF = securityAnnotation.checkCSRF();
		} 
		
		// Collapses triple slashes, so "/api///user" becomes "/api/user"; double slashes are left
		// as they are.
		apiInfo.setPattern(realPath.replaceAll("///", "/"));
		apiInfo.setCheckCSRF(checkCSRF);
		// For example, produces {"application/json","text/xml"} becomes
		// "application/json,text/xml".
		apiInfo.setResponseMimes(StringUtils.arrayToDelimitedString(resourceMapping.produces(), ","));
		apiInfo.setHttpMethod(StringUtils.arrayToDelimitedString(resourceMapping.method(), ","));
		
		List<RPCAPIInfo.Parameter> parameters = new ArrayList<RPCAPIInfo.Parameter>();
		RPCAPIInfo.Parameter parameter = null;
        LocalVariableTableParameterNameDiscoverer nameDiscoverer = new LocalVariableTableParameterNameDiscoverer();
        // Names come from the class debug info; without it paramNames is null and the names that
        // reflection gives, such as "arg0", are used.
        String[] paramNames = nameDiscoverer.getParameterNames(method);
        Class<?>[] parameterTypes = method.getParameterTypes();
        Type[] genericParameterTypes = method.getGenericParameterTypes();
        Class<?> paramType = null;
        for(int k=0;k<parameterTypes.length;k++){
            paramType = parameterTypes[k];
            Type genericType=genericParameterTypes[k];
            Annotation[] pAnnotations = parameterAnnotations[k];
            // Servlet request, response and ErrorContext parameters are left out of the
            // documentation.
            if (HttpServletRequest.class.isAssignableFrom(paramType) || HttpServletResponse.class.isAssignableFrom(paramType)
                    || ErrorContext.class.isAssignableFrom(paramType)) {
                continue;//个别对象不需要处理到文档中
            }

            String realParamName = paramNames != null ? paramNames[k] : method.getParameters()[k].getName();
            // An unannotated parameter is documented under its Java name.
            if (pAnnotations.length == 0) {
            	parameter = apiInfo.new Parameter();
            	parameter.setName(realParamName);
            	parameter.setType(buildTypeStructure(paramType,genericType, null));
                parameters.add(parameter);
                setParameterComment(parameter, realParamName, methodInfo);
            	
            }else{
	            // Each recognised annotation adds its own entry, so a parameter with two of them
	            // is listed twice. A parameter whose only annotations are unrecognised is built
	            // but never added, so it is not documented.
	            for (Annotation annotation: pAnnotations) {
	            	
	            	parameter = apiInfo.new Parameter();
	            	// The comment is looked up by the Java parameter name, even when the
	            	// documented name comes from an annotation.
	            	setParameterComment(parameter, realParamName, methodInfo);
	                
	                if (annotation instanceof RequestParam) {
	                    RequestParam requestParam = (RequestParam) annotation;
	                    parameter.setName(requestParam.name());
	                    parameter.setType(buildTypeStructure(paramType, genericType, null));

	                    // A blank default is not recorded; any other default is trimmed.
	                    if (!StringUtil.isBlank(requestParam.defaultValue())) {
	                        parameter.setDefaultValue(requestParam.defaultValue().trim());
	                    }
	                    parameters.add(parameter);
	                } else if (annotation instanceof PathParam) {
	                	PathParam pathParam = (PathParam) annotation;
	                    parameter.setName(pathParam.name());
	                    parameter.setType(buildTypeStructure(paramType, genericType, null));
	
	                    if (!StringUtil.isBlank(pathParam.defaultValue())) {
	                        parameter.setDefaultValue(pathParam.defaultValue().trim());
	                    }
	                    parameters.add(parameter);
	                }else if (annotation instanceof JsonParam) {
	                	JsonParam jsonParam = (JsonParam) annotation;
	                    parameter.setName(jsonParam.value());
	                    parameter.setType(buildTypeStructure(paramType, genericType, null));
	
	                    parameters.add(parameter);
	                }else if (annotation instanceof RequestParams) {
                    // RequestParams supplies no name here, so the Java parameter name is used.
                    parameter.setName(realParamName);
                    parameter.setType(buildTypeStructure(paramType, genericType, null));

                    parameters.add(parameter);
                } else if (annotation instanceof File) {
	                    File file = (File) annotation;
	                    parameter.setName(file.value());
	                    parameter.setType(buildTypeStructure(paramType, genericType, null));
	                    
	                    parameters.add(parameter);
	                }
	            }
            }
        }
        apiInfo.setParmeters(parameters);
        apiInfo.setReturnType(returnType);
        
		return apiInfo;
	}
	
	private static void setParameterComment(RPCAPIInfo.Parameter parameter, String realParamName, MethodInfo methodInfo) {
		if(methodInfo != null) {
			ParameterInfo parameterInfo = methodInfo.getParameterInfo(realParamName);
			if(parameterInfo != null) {
				parameter.setComment(parameterInfo.getComment());
			}
		}
	}
	
	/**
	 * With no generic information, a collection is described as a collection of java.lang.Object.
	 */
	public static Object buildTypeStructure(Class<?> type) {
		return buildTypeStructure(type,null, null);
	}
	
	public static Object buildTypeStructure(Class<?> type, Type genericType, Type oriGenericType) {
		
		// Simple types lose their package prefix: java.lang.Integer gives "Integer",
		// java.util.Date gives "Date" and int stays "int", while java.net.URL keeps its full name.
		if("void".equalsIgnoreCase(type.getName()) ||
			ClassUtils.isPrimitiveOrWrapper(type) ||
			String.class.isAssignableFrom(type) ||
			Date.class.isAssignableFrom(type) ||
			URL.class.isAssignableFrom(type)) {
			return type.getName().replaceAll("java.lang.", "").replaceAll("java.util.", "").replaceAll("java.sql.", "");
		} else if(type.isArray()) {
			// For example, int[] gives ["int"]; the component class is passed as the generic type,
			// so generic array elements lose their type arguments.
			return new Object[]{buildTypeStructure(type.getComponentType(),type.getComponentType(), oriGenericType)};
		} else if(ClassUtils.isAssignable(Map.class,  type)) {
			return Map.class.getName();
		} else if(type.isEnum()){
			return Enum.class.getName();
		} else {
			boolean isCollection = type != null ? Collection.class.isAssignableFrom(type) : false;
			if(isCollection){
				Type rawType = type;
				if (genericType != null) {
					// For example, List<String> gives the element type String; only the first type
					// argument is used.
					if (genericType instanceof ParameterizedType) {
						ParameterizedType parameterizedType = (ParameterizedType) genericType;
						Type[] actualTypeArguments = parameterizedType.getActualTypeArguments();
						rawType = actualTypeArguments[0];
					} else if (genericType instanceof GenericArrayType){
						rawType = ((GenericArrayType)genericType).getGenericComponentType();
					}

					if(rawType instanceof WildcardType) {// 泛型的类型参数 List<?> 和 List<? extends Object>
						// List<? extends Number> gives Number, and List<?> gives Object.
						rawType = ((WildcardType)rawType).getUpperBounds()[0];
					}
				}
				// A raw collection with no type argument has no element type to describe but Object.
				if(rawType == type) {
					return new Object[] { Object.class.getName()};
				}
				// A type variable is resolved against the first argument of the enclosing
				// parameterized type, or against the type arguments that a bean class passes to its
				// superclass; else, as in a generic method, it stands for its bound.
				if(rawType.getClass().isAssignableFrom(TypeVariableImpl.class)){
					Type elementType = oriGenericType instanceof ParameterizedType ? ((ParameterizedType)oriGenericType).getActualTypeArguments()[0]
							: GenericTypeResolver.resolveType(rawType, oriGenericType instanceof Class ? (Class<?>)oriGenericType : null);
					// An unresolved variable falls back to its first bound, so T extends Number
					// becomes Number.
					if(elementType instanceof TypeVariable) {
						elementType = ((TypeVariable<?>)elementType).getBounds()[0];
					}
					return new Object[]{ buildTypeStructure((Class)elementType, rawType,oriGenericType)};
				}
				// List<Map<String, X>> is described as ["java.util.Map"] without expanding the
				// map's types.
				if(rawType instanceof ParameterizedType && ((ParameterizedType)rawType).getRawType() == Map.class) {
					return new Object[]{ Map.class.getName()};
				}
				// An element whose type equals the enclosing bean's generic type is named rather
				// than expanded. For example, a Node whose children are a List<Node> gives
				// ["Node"].
				if(oriGenericType == rawType){
					return new Object[] { rawType.getTypeName() };
				}
				// A parameterized element, such as a set in a list of sets, is described by its raw class.
				Class<?> elementClass = rawType instanceof ParameterizedType ? (Class<?>)((ParameterizedType)rawType).getRawType() : (Class<?>)rawType;
				return new Object[]{ buildTypeStructure(elementClass, rawType, oriGenericType)};
			} else if(type.isInterface()) {
				// Interfaces are named but their properties are not listed.
				return type.getName();
			} else {
				// A bean property whose type equals the enclosing bean's generic type, such as a
				// Node's parent Node, is named rather than expanded.
				if(oriGenericType == genericType){
						return new Object[] { ((Class)genericType).getName() };
				}
				// Stops recursion through beans that refer back to a bean being expanded, such as an order
				// whose items point to the order.
				if(!EXPANDING.get().add(type)){
					return new Object[] { type.getName() };
				}
				ClassInfo paramClassInfo = RPCAPIDocletUtil.getClassInfo(type.getName());//返回值里层引用的类
				List<FieldInfo> typeStructure = new ArrayList<FieldInfo>();
				// BeanWrapperImpl instantiates the class, so the bean needs an accessible
				// no-argument constructor.
				BeanWrapper bean = new BeanWrapperImpl(type);
				PropertyDescriptor[] propertyDescriptors = bean.getPropertyDescriptors();
				try {
					for(PropertyDescriptor propertyDescriptor : propertyDescriptors) {
					    Method readMethod = propertyDescriptor.getReadMethod();
					    // Write-only properties and the getClass property found on every bean are
					    // skipped.
					    if(readMethod == null || "getClass".equals(readMethod.getName())) {
					        continue;
                        }

						String name = propertyDescriptor.getName();
						Class<?> returnType = readMethod.getReturnType();
						// 没有文档信息的类或字段不带注释
						FieldInfo fieldInfo = paramClassInfo != null ? paramClassInfo.getFieldInfo(name) : null;
						String comment = fieldInfo != null ? fieldInfo.getComment() : null;
						// The bean's own generic type is passed down, so nested collections can
						// resolve type variables and spot references back to this bean.
						typeStructure.add(FieldInfo.create(name, comment, buildTypeStructure(returnType, readMethod.getGenericReturnType(), genericType)));

					}
				} finally {
					// Removed even when expansion throws, so the per-thread set cannot keep a
					// stale entry.
					EXPANDING.get().remove(type);
				}
				return typeStructure;
			}
		}
	}

}
