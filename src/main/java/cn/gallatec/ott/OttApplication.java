/*
 * Starts the Spring Boot application with scheduled tasks enabled. Every JPA repository it enables
 * is built on BasicRepositoryImpl, so the custom find, update and example-query methods are
 * available on each one. It also registers two shared beans: an HTTP client and a four-thread
 * pool.
 */
package cn.gallatec.ott;

import cn.gallatec.ott.data.BasicRepositoryImpl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.web.client.RestTemplate;

@SpringBootApplication
@EnableScheduling
@EnableJpaRepositories(repositoryBaseClass = BasicRepositoryImpl.class)
public class OttApplication {

    public static void main(String[] args) {
        SpringApplication.run(OttApplication.class, args);
    }

    @Bean
    public RestTemplate restTemplate() {
        return new RestTemplate();
    }

    /**
     * 异步记录日志的线程池
     */
    @Bean(destroyMethod = "shutdown")
    public ExecutorService threadPoolAsyncTaskExecutor() {
        // The pool has four fixed workers and an unbounded queue. The shutdown destroy method
        // stops new submissions when the context closes, while tasks already queued still run.
        return Executors.newFixedThreadPool(4);
    }
}
