CREATE TABLE IF NOT EXISTS sales (id INT PRIMARY KEY, product VARCHAR(40), region VARCHAR(20), amount DECIMAL(10, 2));
MERGE INTO sales KEY (id) VALUES (1, 'Widget', 'north', 120.50), (2, 'Gadget', 'north', 80.00), (3, '华东样品', 'north', 45.25), (4, 'Sprocket', 'south', 10.00);
