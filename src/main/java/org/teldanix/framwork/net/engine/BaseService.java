package org.teldanix.framwork.net.engine;

/**
 * Base of the engine implementations that BeanFactory builds.
 */
public class BaseService {
}
