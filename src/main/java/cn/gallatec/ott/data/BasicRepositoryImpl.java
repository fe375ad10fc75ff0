/*
 * Serves as the base class for the Spring Data JPA repositories, adding id lookup, a merge-style
 * update and example queries built with the Criteria API. update reads the stored row through the
 * EntityManager and copies in only the non-null properties of the incoming object before saving
 * it. count and every find overload share matching, which turns each non-null field of an example
 * object into an equality or LIKE predicate. The shorter find overloads delegate to the
 * four-argument one, where a negative size disables paging.
 */
package cn.gallatec.ott.data;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.metamodel.SingularAttribute;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.query.QueryUtils;
import org.springframework.data.jpa.repository.support.JpaEntityInformation;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.ReflectionUtils;

/**
 * BasicRepository / BasicStringRepository 的实现：按主键查询、非空字段合并更新、按样例查询与分页
 */
public class BasicRepositoryImpl<T, ID extends Serializable> extends SimpleJpaRepository<T, ID> {

    /**
     * Supplies the entity class and the id reader used by update, count and the find methods.
     */
    private final JpaEntityInformation<T, ?> entityInformation;

    private final EntityManager entityManager;

    public BasicRepositoryImpl(JpaEntityInformation<T, ?> entityInformation, EntityManager entityManager) {
        super(entityInformation, entityManager);
        this.entityInformation = entityInformation;
        this.entityManager = entityManager;
    }

    /**
     * A null id returns null without calling findById, which rejects null ids; an id with no row
     * also yields null.
     */
    public T find(ID id) {
        return id == null ? null : findById(id).orElse(null);
    }

    /**
     * 无主键或主键不存在时新增，否则把非空字段合并到已存储的记录
     */
    @Transactional
    public T update(T entity) {
        // If the id is null or no row has it, the entity counts as new and is saved unchanged.
        Object id = entityInformation.getId(entity);
        T stored = id == null ? null : entityManager.find(entityInformation.getJavaType(), id);
        if (stored == null) {
            return save(entity);
        }
        // Collects every readable property whose value is null, and those names are excluded from
        // the copy, so a null in the request never clears a stored value. Example: an incoming
        // object with id 5 and only title set copies just id and title onto stored row 5, and
        // leaves all other columns as they are.
        BeanWrapperImpl source = new BeanWrapperImpl(entity);
        List<String> nullProperties = new ArrayList<>();
        for (java.beans.PropertyDescriptor descriptor : source.getPropertyDescriptors()) {
            if (descriptor.getReadMethod() != null && source.getPropertyValue(descriptor.getName()) == null) {
                nullProperties.add(descriptor.getName());
            }
        }
        BeanUtils.copyProperties(entity, stored, nullProperties.toArray(new String[0]));
        // stored came from entityManager.find inside this transaction, so save merges that same
        // managed instance and returns it.
        return save(stored);
    }

    @Transactional
    public List<T> save(List<T> entities) {
        return saveAll(entities);
    }

    public long count(T example) {
        CriteriaBuilder builder = entityManager.getCriteriaBuilder();
        CriteriaQuery<Long> query = builder.createQuery(Long.class);
        Root<T> root = query.from(entityInformation.getJavaType());
        // where(...) with an array combines the predicates with AND. An empty array adds no
        // restriction, so a null example counts the whole table.
        query.select(builder.count(root)).where(matching(example, root, builder));
        return entityManager.createQuery(query).getSingleResult();
    }

    public List<T> find(T example) {
        // start 0 and size -1 skip paging, so every matching row is returned.
        return find(example, 0, -1, Sort.unsorted());
    }

    public List<T> find(T example, long start, int size) {
        return find(example, start, size, Sort.unsorted());
    }

    public List<T> find(T example, long start, int size, Sort sort) {
        CriteriaBuilder builder = entityManager.getCriteriaBuilder();
        CriteriaQuery<T> query = builder.createQuery(entityInformation.getJavaType());
        Root<T> root = query.from(entityInformation.getJavaType());
        query.select(root).where(matching(example, root, builder));
        // Ordering is applied only for a sorted Sort. A null or unsorted Sort leaves the order to
        // the database.
        if (sort != null && sort.isSorted()) {
            query.orderBy(QueryUtils.toOrders(sort, root, builder));
        }
        TypedQuery<T> typedQuery = entityManager.createQuery(query);
        if (size >= 0) {
            // start is cast to int for the first-result offset. Example: start 20 and size 10
            // returns the 21st to 30th matching rows.
            typedQuery.setFirstResult((int) start).setMaxResults(size);
        }
        return typedQuery.getResultList();
    }

    /**
     * 样例中每个非空字段相等；含 % 的字符串按 like 匹配
     */
    private Predicate[] matching(T example, Root<T> root, CriteriaBuilder builder) {
        List<Predicate> predicates = new ArrayList<>();
        if (example != null) {
            // Walks the entity's single-valued attributes and reads each backing field directly by
            // reflection, bypassing getters. @Transient fields are not attributes, so they are
            // never matched.
            for (SingularAttribute<? super T, ?> attribute : root.getModel().getSingularAttributes()) {
                Field field = (Field) attribute.getJavaMember();
                ReflectionUtils.makeAccessible(field);
                Object value = ReflectionUtils.getField(field, example);
                // A String containing % becomes a LIKE pattern, for example title "%math%". Any
                // other non-null value becomes an equality check. Null fields are skipped, so
                // fields with non-null defaults always constrain the query.
                if (value instanceof String && ((String) value).contains("%")) {
                    predicates.add(builder.like(root.get(attribute.getName()), (String) value));
                } else if (value != null) {
                    predicates.add(builder.equal(root.get(attribute.getName()), value));
                }
            }
        }
        return predicates.toArray(new Predicate[0]);
    }
}
