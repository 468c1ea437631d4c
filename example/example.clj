;; Registers the config file named on the command line and prints two of its values.
(require '[com.renlevel.configurator :as config])

(config/register-config (first *command-line-args*))
(println "name:" (config/get :name))
(println "port:" (config/get :port))
(println "config-version:" (config/config-version))
;; The poller's thread keeps the JVM alive, so the example ends it.
(System/exit 0)
