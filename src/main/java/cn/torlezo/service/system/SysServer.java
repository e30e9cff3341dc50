/*
 * Lazily created singleton holding the Spring context. The first getServer call loads
 * applicationContext.xml from the classpath, and later calls reuse that context.
 */
package cn.torlezo.service.system;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Spring容器,首次使用时加载applicationContext.xml
 */
public class SysServer {
	private static SysServer server;
	private final ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(
			"classpath:applicationContext.xml");

	/**
	 * Synchronized so that concurrent first calls create only one context.
	 */
	public static synchronized SysServer getServer() {
		if (server == null) {
			server = new SysServer();
		}
		return server;
	}

	/**
	 * 容器中没有该名称时返回null
	 */
	public Object getBean(String name) {
		return context.containsBean(name) ? context.getBean(name) : null;
	}
}
