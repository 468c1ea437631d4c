{:name "configurator example"
 :port 8080}
