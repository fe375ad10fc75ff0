/*
 * Product persistence; the order service reads price, title and days through it.
 */
package cn.gallatec.ott.repository;

import cn.gallatec.ott.data.BasicRepository;
import cn.gallatec.ott.entity.Product;

public interface ProductRepository extends BasicRepository<Product> {
}
